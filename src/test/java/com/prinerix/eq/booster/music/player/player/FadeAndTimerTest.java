/*
 * Tests TimerActivity and FadeActivity: picking an option or typing a custom value, confirming,
 * then checking SleepTimer, the saved fade preference, the fade on the service's two players, and
 * the state text in the drawer header and in Settings. PlaybackTest helpers do the clicking by
 * text, advance the clock, read a player's fade and build the main screen. SleepTimer is a shared
 * singleton, so stopTimer cancels it after every test to keep a running countdown out of the next
 * one.
 */
package com.prinerix.eq.booster.music.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.prinerix.eq.booster.music.player.FadeActivity;
import com.prinerix.eq.booster.music.player.MainActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.SettingsActivity;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.TimerActivity;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.util.SleepTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sleep timer and fade screens, with the drawer and Settings that show their state. */
@RunWith(RobolectricTestRunner.class)
public class FadeAndTimerTest {

    /**
     * A new main screen is built on each call. The text is read from the drawer's first header
     * view, which carries the timer and fade state.
     */
    private static String drawerText(int id) {
        MainActivity main = PlaybackTest.mainScreen();
        NavigationView drawer = main.findViewById(R.id.navigation);
        return ((TextView) drawer.getHeaderView(0).findViewById(id)).getText().toString();
    }

    @After
    public void stopTimer() {
        SleepTimer.getInstance().cancel();
    }

    @Test
    public void sleepTimerOptionStartsAndTheDrawerShowsMinutesLeft() throws Exception {
        TestHost.deliverPlayerService();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // Choosing the 30-minute option and confirming starts the timer and finishes the screen.
        timer.findViewById(R.id.layoutTimer_30).performClick();
        PlaybackTest.clickText(timer, R.string.pb_confirm);
        assertTrue(timer.isFinishing());
        // Two minutes later, 28 of the 30 minutes remain: 28 * 60 * 1000 = 1,680,000 ms, and the
        // drawer shows 28.
        PlaybackTest.idleFor(120);
        assertEquals(28 * 60 * 1000L, SleepTimer.getInstance().getRemainingTime());
        assertEquals(String.format(timer.getString(R.string.time_lock_preview), 28), drawerText(R.id.timerState));
    }

    @Test
    public void customMinutesAreClampedAndPlaybackPausesWhenTheTimerRunsOut() throws Exception {
        TestHost.deliverPlayerService();
        // A song is playing, so the timer has playback to pause when it runs out.
        PlayerController.getInstance().setPlaylist(PlaybackTest.songs("a"));
        PlayerController.getInstance().playAt(0);
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        TimerActivity timer = controller.get();
        EditText minutes = timer.findViewById(R.id.editText);
        // The field is clamped as text is set: 900 becomes 720 and 0 becomes 1, so 720 is the
        // upper limit and 1 the lower.
        minutes.performClick();
        minutes.setText("900");
        assertEquals("720", minutes.getText().toString());
        minutes.setText("0");
        assertEquals("1", minutes.getText().toString());
        PlaybackTest.clickText(timer, R.string.pb_confirm);
        // Confirming 1 minute starts a 60,000 ms countdown and leaves playback running.
        assertEquals(60 * 1000L, SleepTimer.getInstance().getRemainingTime());
        assertEquals("_music_playing_", PlayerController.getInstance().getPlayState());

        // The timer screen is destroyed before the time runs out. So the pause after 61 seconds
        // comes from SleepTimer itself, and the drawer then shows not_open.
        controller.pause().stop().destroy();
        PlaybackTest.idleFor(61);
        assertEquals("_music_paused_", PlayerController.getInstance().getPlayState());
        assertEquals(timer.getString(R.string.not_open), drawerText(R.id.timerState));
    }

    @Test
    public void fadeOptionSavesSendsToBothPlayersAndIsShown() throws Exception {
        Object service = TestHost.deliverPlayerService();
        FadeActivity fade = Robolectric.buildActivity(FadeActivity.class).setup().get();
        // Picking layoutTimer_20 and confirming saves 4000 ms and sets that fade on both
        // primaryPlayer and secondaryPlayer.
        fade.findViewById(R.id.layoutTimer_20).performClick();
        PlaybackTest.clickText(fade, R.string.pb_confirm);
        assertEquals(4000, PrefUtils.getIntPref(fade, "_key_music_fade_duration_", 0));
        assertEquals(4000L, PlaybackTest.fade(service, "primaryPlayer"));
        assertEquals(4000L, PlaybackTest.fade(service, "secondaryPlayer"));

        // 4000 ms shows as 4 seconds, with the same text in Settings and in the drawer.
        String shown = String.format(fade.getString(R.string.fade_time), 4);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(shown, ((TextView) settings.findViewById(R.id.fadeState)).getText().toString());
        assertEquals(shown, drawerText(R.id.fadeState));
    }

    @Test
    public void customFadeSecondsAreClampedToTwenty() throws Exception {
        Object service = TestHost.deliverPlayerService();
        FadeActivity fade = Robolectric.buildActivity(FadeActivity.class).setup().get();
        EditText seconds = fade.findViewById(R.id.editText);
        seconds.performClick();
        // Typing 30 is clamped to 20 at once. Confirming saves 20,000 ms and passes it to the
        // player.
        seconds.setText("30");
        assertEquals("20", seconds.getText().toString());
        PlaybackTest.clickText(fade, R.string.pb_confirm);
        assertEquals(20000, PrefUtils.getIntPref(fade, "_key_music_fade_duration_", 0));
        assertEquals(20000L, PlaybackTest.fade(service, "secondaryPlayer"));
    }
}
