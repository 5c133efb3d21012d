/*
 * Tests two custom views in real screens. The first test builds the library screen with one song,
 * then reads where the tab Indicator draws its bar, in tab units, after a tab tap and after a fake
 * drag of the ViewPager; it also checks which title is selected and coloured. The second test sets
 * the Equalizer reached through EqualizerManager to answer like a device, switches the equalizer
 * on in preferences, builds EqualizerActivity, and drags the bass-boost knob and the first band's
 * slider, reading the label and the band level after each touch.
 */
package com.prinerix.eq.booster.music.player.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prinerix.eq.booster.music.player.EqualizerActivity;
import com.prinerix.eq.booster.music.player.LocalMusicActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.audio.effects.EqualizerManager;
import com.prinerix.eq.booster.music.player.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The tab Indicator on the library screen, and the equalizer's knobs and sliders. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** Lets a second pass and draws a frame, which ends the pager's scrolling as on a device. */
    private static void settle(View screen) {
        // One second of fake time lets the pager's settle animation run out, and drawing a frame
        // completes its scroll, as a device's next frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Where the Indicator draws its bar: its left edge, in tabs (2.25 is the bar of tab 2). */
    private static float barAt(View indicator) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The indicator spans five tabs, so the bar's left edge divided by a fifth of the width is
        // a position in tabs; for example, a 1000-pixel view drawing at 450 gives 450 / 200 =
        // 2.25.
        return drawn.getDrawnRect(0).left / (indicator.getWidth() / 5f);
    }

    private static void assertTitle(LocalMusicActivity activity, int selectedId) {
        // Exactly the selected title must be selected and coloured A3; the other four stay
        // unselected and coloured A2.
        int[] titles = {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};
        for (int id : titles) {
            TextView title = activity.findViewById(id);
            assertEquals(id == selectedId, title.isSelected());
            assertEquals(activity.getResources().getColor(id == selectedId ? R.color.A3 : R.color.A2), title.getCurrentTextColor());
        }
    }

    @Test
    public void indicatorFollowsTappedTabsAndSwipes() {
        // One song in the library so the screen has content to page through.
        TestHost.addSong("Beta", "Ann", "Road", 180000);
        TestHost.deliverPlayerService();
        LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        View indicator = activity.findViewById(R.id.indicator);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The bar starts a quarter of a tab into tab 0.
        assertEquals(0.25f, barAt(indicator), 0.01);

        activity.findViewById(R.id.title_3).performClick();
        settle(activity.getWindow().getDecorView());
        assertTitle(activity, R.id.title_3);
        // Tapping the third title moves to page 2, so the bar is drawn at 2 + 0.25.
        assertEquals(2.25f, barAt(indicator), 0.01);

        // A swipe: the bar moves with the finger, then settles under the page it lands on.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // Dragging half a page left moves the bar half a tab with the finger, from 2.25 to 2.75;
        // the tolerance is looser because the drag is still under way.
        assertEquals(2.75f, barAt(indicator), 0.02);
        pager.fakeDragBy(-pager.getWidth() / 4f);
        // Three quarters of a page in total is more than half a page, so the pager settles on the
        // next page, index 3.
        pager.endFakeDrag();
        settle(activity.getWindow().getDecorView());
        assertEquals(3, pager.getCurrentItem());
        assertTitle(activity, R.id.title_4);
        assertEquals(3.25f, barAt(indicator), 0.01);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, so every call is a separate touch with no gesture
        // history.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String text(EqualizerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void knobAndSliderFollowADrag() {
        TestHost.deliverPlayerService();
        // The shadowed equalizer answers as a device's: level range, band frequencies, presets.
        Equalizer equalizer = EqualizerManager.getInstance().getEqualizer();
        // The level range in millibels, so the band sliders run from -1500 to 1500 with 0 in the
        // middle.
        equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        for (short i = 0; i < 5; i++) {
            // Center frequencies are in milliHertz and quadruple per band: 60000, 240000, 960000,
            // 3840000 and 15360000 for bands 0 to 4; every band starts at level 0.
            equalizer.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, i}, new int[]{60000 << (2 * i)});
            equalizer.setBandLevel(i, (short) 0);
        }
        equalizer.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) 1);
        // The preset count and name are written into the Equalizer object's own fields as well as
        // set through the parameter.
        ReflectionHelpers.setField(equalizer, "mNumPresets", 1);
        ReflectionHelpers.setField(equalizer, "mPresetNames", new String[]{"Normal"});
        // The equalizer is switched on in preferences before the screen is built.
        PrefUtils.savePreference(RuntimeEnvironment.getApplication(), "_key_equalizer_", true);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();

        // Round the knob from the start of its scale (lower left) over the top to the lower right;
        // in the gap at the bottom it goes to the nearer end.
        View knob = activity.findViewById(R.id.croller);
        // c is both the centre coordinate and the radius, taken from the width, so the touch
        // points lie on the knob's circle.
        float c = knob.getWidth() / 2f;
        // Lower left at 45 degrees is the start of the scale, which reads 0%.
        touch(knob, MotionEvent.ACTION_DOWN, c - c / 2, c + c / 2);
        assertEquals("0%", text(activity, R.id.progressBassBoot));
        touch(knob, MotionEvent.ACTION_MOVE, c, 0);
        assertEquals("50%", text(activity, R.id.progressBassBoot));
        touch(knob, MotionEvent.ACTION_MOVE, c + c / 2, c + c / 2);
        assertEquals("100%", text(activity, R.id.progressBassBoot));
        // One pixel right of the bottom centre, inside the gap, snaps to the nearer end, 100%; one
        // pixel left of it snaps to 0%.
        touch(knob, MotionEvent.ACTION_MOVE, c + 1, 2 * c);
        assertEquals("100%", text(activity, R.id.progressBassBoot));
        touch(knob, MotionEvent.ACTION_MOVE, c - 1, 2 * c);
        assertEquals("0%", text(activity, R.id.progressBassBoot));
        touch(knob, MotionEvent.ACTION_UP, c - 1, 2 * c);

        // The slider: below its bottom is 0 (the lowest level), its middle half the range, above
        // its top the max.
        View slider = activity.findViewById(R.id.vseek_1);
        float x = slider.getWidth() / 2f;
        // Fifty pixels below the slider gives the lowest level, -1500; its middle gives 0; fifty
        // pixels above its top gives 1500.
        touch(slider, MotionEvent.ACTION_DOWN, x, slider.getHeight() + 50);
        assertEquals(-1500, equalizer.getBandLevel((short) 0));
        touch(slider, MotionEvent.ACTION_MOVE, x, slider.getHeight() / 2f);
        assertEquals(0, equalizer.getBandLevel((short) 0));
        touch(slider, MotionEvent.ACTION_MOVE, x, -50);
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        touch(slider, MotionEvent.ACTION_UP, x, -50);
        // Band 1 is still 0, so the drag changed only the band of the slider that was touched.
        assertEquals(0, equalizer.getBandLevel((short) 1));
    }
}
