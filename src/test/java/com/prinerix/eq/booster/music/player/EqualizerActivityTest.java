/*
 * Tests the equalizer screen against the live audio effects held by the app's singletons: the
 * equalizer, bass boost, loudness enhancer and virtualizer. setUp starts the player service so
 * those effects exist, then gives the shadowed equalizer a device's answers: a ±1500 level range,
 * five band frequencies and ten presets. Tests drive the screen through its on/off switch, slider
 * and knob touches and preset buttons. They then read results back from the effects, from the
 * saved "_key_equalizer_" preference and from view state. Some tests reach private fields through
 * ReflectionHelpers. The last test checks that the settings carry over to a new equalizer once the
 * player starts another track.
 */
package com.prinerix.eq.booster.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.audio.effects.BassBoost;
import com.prinerix.eq.booster.music.player.audio.effects.EqualizerManager;
import com.prinerix.eq.booster.music.player.audio.effects.LoudnessEffect;
import com.prinerix.eq.booster.music.player.audio.effects.ReverbEffect;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    /**
     * The index of a name is the preset number the equalizer reports, so Jazz is 7 in the preset
     * test.
     */
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /**
     * Android gives band center frequencies in milliHertz, so these are 60 Hz up to 14 kHz, one
     * per band.
     */
    private static final int[] FREQS = {60000, 230000, 910000, 3600000, 14000000};

    private Context app;
    /**
     * The equalizer that is live when setUp runs; tests compare against it after the screen
     * changes it.
     */
    private Equalizer equalizer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The real service attaches the four effects to its player's audio session.
        TestHost.deliverPlayerService();
        equalizer = EqualizerManager.getInstance().getEqualizer();
        fakeDevice(equalizer);
    }

    /** The shadowed equalizer reports what a device's would: level range, band frequencies, levels, presets. */
    private static void fakeDevice(Equalizer eq) {
        // A range of -1500 to 1500 makes a slider's top 1500, and a slider's progress the level
        // minus -1500.
        eq.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        for (short i = 0; i < FREQS.length; i++) {
            eq.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, i}, new int[]{FREQS[i]});
            eq.setBandLevel(i, (short) 0);
        }
        eq.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) PRESETS.length);
        // Besides the count parameter, the preset count and names are set on the equalizer
        // object's own fields, so it holds the ten names above.
        ReflectionHelpers.setField(eq, "mNumPresets", PRESETS.length);
        ReflectionHelpers.setField(eq, "mPresetNames", PRESETS);
    }

    /**
     * The order is fixed: equalizer, bass boost, loudness enhancer, virtualizer. Tests cast
     * entries 1 and 3 by that order. The last three are read from the singletons' private fields.
     */
    private static AudioEffect[] liveEffects() {
        return new AudioEffect[]{EqualizerManager.getInstance().getEqualizer(),
                ReflectionHelpers.<AudioEffect>getField(BassBoost.getInstance(), "bassBoost"),
                ReflectionHelpers.<AudioEffect>getField(LoudnessEffect.getInstance(), "enhancer"),
                ReflectionHelpers.<AudioEffect>getField(ReverbEffect.getInstance(), "virtualizer")};
    }

    /** Presses at (x, y) of the view: the top of a slider is its max, the top of a knob is 50. */
    private static void touchTop(View view) {
        float x = view.getWidth() / 2f;
        // A down and up at y = 0 is a tap at the very top of the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
    }

    private static String text(EqualizerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int sliderProgress(EqualizerActivity activity, int id) {
        // Reads the slider's private progress field directly, since no getter is used for it here.
        return ReflectionHelpers.getField(activity.findViewById(id), "progress");
    }

    @Test
    public void switchTurnsEffectsOnAndOff() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        View stateSwitch = activity.findViewById(R.id.switchState);
        for (AudioEffect effect : liveEffects()) {
            // Every effect starts disabled, because the preference is not yet saved as on.
            assertFalse(effect.getEnabled());
        }

        // The first click turns everything on. It saves the preference, selects the switch,
        // enables all four effects and marks the Normal preset as current.
        stateSwitch.performClick();
        assertTrue(PrefUtils.getBooleanPref(app, "_key_equalizer_", false));
        assertTrue(stateSwitch.isSelected());
        for (AudioEffect effect : liveEffects()) {
            assertTrue(effect.getEnabled());
        }
        assertTrue(activity.findViewById(R.id.normal_image).isSelected());

        // A second click reverses it: the preference becomes false, the effects are disabled, and
        // no preset is shown as current. The Normal label takes the A2 color.
        stateSwitch.performClick();
        assertFalse(PrefUtils.getBooleanPref(app, "_key_equalizer_", true));
        for (AudioEffect effect : liveEffects()) {
            assertFalse(effect.getEnabled());
        }
        assertFalse(activity.findViewById(R.id.normal_image).isSelected());
        assertEquals(app.getResources().getColor(R.color.A2),
                ((TextView) activity.findViewById(R.id.normal_text)).getCurrentTextColor());
        // Inactive controls ignore touch.
        touchTop(activity.findViewById(R.id.vseek_1));
        touchTop(activity.findViewById(R.id.croller));
        // The touches above must have changed nothing while off: band 0 stays at 0 and the bass
        // label at 0%.
        assertEquals(0, equalizer.getBandLevel((short) 0));
        assertEquals("0%", text(activity, R.id.progressBassBoot));
    }

    @Test
    public void withNoEqualizerTheSwitchStillTurnsOn() {
        // With the equalizer released, the saved on state still selects the switch, but no preset
        // is highlighted because there is no equalizer to report one.
        EqualizerManager.getInstance().release(); // the device has none for this session
        PrefUtils.savePreference(app, "_key_equalizer_", true);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.switchState).isSelected());
        assertFalse(activity.findViewById(R.id.normal_image).isSelected());
    }

    @Test
    public void slidersAndKnobsSetTheLiveEffects() {
        // The preference is saved before the screen is built, so the screen opens already on and
        // the controls accept touch.
        PrefUtils.savePreference(app, "_key_equalizer_", true);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();

        // vseek_3 drives band index 2. Its top is the range's max, 1500, and the neighbouring band
        // 1 stays at 0.
        touchTop(activity.findViewById(R.id.vseek_3));
        assertEquals(1500, equalizer.getBandLevel((short) 2));
        assertEquals(0, equalizer.getBandLevel((short) 1));

        touchTop(activity.findViewById(R.id.croller));
        touchTop(activity.findViewById(R.id.croller_viltualizer));
        assertEquals("50%", text(activity, R.id.progressBassBoot));
        assertEquals("50%", text(activity, R.id.progress_viltualizer));
        AudioEffect[] effects = liveEffects();
        // A knob at 50 gives the effect strength 500, half of the 0 to 1000 scale that bass boost
        // and virtualizer strengths use.
        assertEquals(500, ((android.media.audiofx.BassBoost) effects[1]).getRoundedStrength());
        assertEquals(500, ((Virtualizer) effects[3]).getRoundedStrength());
    }

    @Test
    public void presetAppliesAndIsReappliedOnReopen() {
        PrefUtils.savePreference(app, "_key_equalizer_", true);
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity activity = screen.get();
        assertEquals(0, equalizer.getCurrentPreset());

        // Choosing a preset on the shadow does not move band levels, so the level the preset would
        // bring is set by hand. The reopened screen's slider reads it at the end.
        equalizer.setBandLevel((short) 0, (short) 600); // the level the preset brings
        activity.findViewById(R.id.jazz).performClick();
        assertEquals(7, equalizer.getCurrentPreset());
        assertTrue(activity.findViewById(R.id.jazz_image).isSelected());
        assertFalse(activity.findViewById(R.id.normal_image).isSelected());
        assertEquals(app.getResources().getColor(R.color.A3),
                ((TextView) activity.findViewById(R.id.jazz_text)).getCurrentTextColor());

        // Off: preset buttons do nothing.
        View stateSwitch = activity.findViewById(R.id.switchState);
        // Turning off, clicking Rock and turning on again checks that preset buttons are ignored
        // while off. The preset stays Jazz (7).
        stateSwitch.performClick();
        activity.findViewById(R.id.rock).performClick();
        assertEquals(7, equalizer.getCurrentPreset());
        stateSwitch.performClick();
        screen.pause().stop().destroy();

        // The live equalizer is moved to preset 0 before reopening. Seeing 7 again shows the
        // screen reapplies its saved preset rather than reading the live one.
        EqualizerManager.getInstance().usePreset((short) 0);
        EqualizerActivity reopened = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals(7, equalizer.getCurrentPreset());
        assertTrue(reopened.findViewById(R.id.jazz_image).isSelected());
        // Band 0 at 600 with a minimum of -1500 gives progress 600 - (-1500) = 2100.
        assertEquals(2100, sliderProgress(reopened, R.id.vseek_1)); // 600 - min
    }

    @Test
    public void settingsReachTheNextTracksSession() {
        PrefUtils.savePreference(app, "_key_equalizer_", true);
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity activity = screen.get();
        // vseek_2 sets band 1 to 1500. Each knob goes to 50, which is strength 500.
        touchTop(activity.findViewById(R.id.vseek_2));
        touchTop(activity.findViewById(R.id.croller));
        touchTop(activity.findViewById(R.id.croller_viltualizer));
        screen.pause().stop().destroy();

        Music music = new Music();
        music.url = "/sdcard/Music/next.mp3";
        ArrayList<Music> list = new ArrayList<>();
        list.add(music);
        PlayerController.getInstance().setPlaylist(list);
        // Playing a track gives a new audio session, so the manager holds a new Equalizer, which
        // assertNotSame checks.
        PlayerController.getInstance().playAt(0);

        Equalizer next = EqualizerManager.getInstance().getEqualizer();
        assertNotSame(equalizer, next);
        // The new session's equalizer and effects carry the saved band level, strengths and
        // enabled state, not defaults.
        assertEquals(1500, next.getBandLevel((short) 1));
        assertEquals(0, next.getBandLevel((short) 0));
        AudioEffect[] effects = liveEffects();
        assertEquals(500, ((android.media.audiofx.BassBoost) effects[1]).getRoundedStrength());
        assertEquals(500, ((Virtualizer) effects[3]).getRoundedStrength());
        for (AudioEffect effect : effects) {
            assertTrue(effect.getEnabled());
        }
    }
}
