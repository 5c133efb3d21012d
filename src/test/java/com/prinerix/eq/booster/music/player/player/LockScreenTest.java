/*
 * Checks the lock-screen player in Robolectric against the shared PlayerController singleton, with
 * TestHost.deliverPlayerService always run first so the controller has a connected service. The
 * first test finds the PlayNannyService intent that the player service started and creates that
 * service. It then checks that a screen-off broadcast starts LockScreenActivity in a new task, and
 * that it stops doing so once the main screen's lock switch is turned off. The second test drives
 * the lock screen's buttons, seek bar and volume bar, then closes the screen with a rightward
 * swipe.
 */
package com.prinerix.eq.booster.music.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.prinerix.eq.booster.music.player.LockScreenActivity;
import com.prinerix.eq.booster.music.player.MainActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock-screen player: when it opens, and what its controls do. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * PlayerController.getInstance hands out one process-wide instance, so this field and the lock
     * screen under test act on the same queue and play state.
     */
    private final PlayerController player = PlayerController.getInstance();

    @Test
    public void opensOnScreenOffOnlyWhileTheSettingIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.deliverPlayerService();
        // The player service started the nanny; the host creates it as Android would.
        Intent nanny = shadowOf(app).getNextStartedService(); // the app's binding comes first
        // Started services come out oldest first; the loop discards each one until it reaches the
        // nanny's intent, and ends with null if no such intent was recorded.
        while (nanny != null && !nanny.getComponent().getClassName().equals(PlayNannyService.class.getName())) {
            nanny = shadowOf(app).getNextStartedService();
        }
        // The screen-off checks below depend on this created nanny service; only the intent was
        // recorded, so nothing ran its lifecycle before this call.
        Robolectric.buildService(PlayNannyService.class, nanny).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle();
        // getNextStartedActivity removes and returns the oldest recorded start, so this is the
        // first activity launched after the broadcast.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is launched from a non-activity context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for such a start.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MainActivity main = PlaybackTest.mainScreen();
        View lockSwitch = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0).findViewById(R.id.lock_switch);
        // A fresh app starts with the setting on, which is why the first broadcast above opened
        // the lock screen.
        assertTrue(lockSwitch.isSelected());
        lockSwitch.performClick();
        assertFalse(lockSwitch.isSelected());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void controlsDrivePlaybackAndVolumeAndASwipeRightCloses() throws Exception {
        TestHost.deliverPlayerService();
        player.setPlaylist(PlaybackTest.songs("a", "b", "c"));
        player.playAt(0);
        TestHost.idle();
        // setup takes the activity through create, start and resume, so its views already show the
        // song that is playing.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals("a", ((TextView) lock.findViewById(R.id.title)).getText().toString());

        PlaybackTest.clickText(lock, R.string.pb_next);
        assertEquals("b", player.getCurrentMusic().title);
        assertEquals("b", ((TextView) lock.findViewById(R.id.title)).getText().toString());
        PlaybackTest.clickText(lock, R.string.pb_previous);
        assertEquals("a", player.getCurrentMusic().title);

        View playState = lock.findViewById(R.id.playState);
        assertTrue(playState.isSelected());
        playState.performClick();
        TestHost.idle();
        assertEquals("_music_paused_", player.getPlayState());
        assertFalse(playState.isSelected());
        playState.performClick();
        TestHost.idle();

        // Advancing one second lets the posted progress updates reach the lock screen's seek bar.
        PlaybackTest.idleFor(1);
        SeekBar progress = lock.findViewById(R.id.progress_seekbar);
        assertEquals(TestHost.DURATION, progress.getMax());
        // A programmatic setProgress is not a user change, so the test calls the release-of-drag
        // callback itself to make the seek happen.
        progress.setProgress(90000);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        PlaybackTest.idleFor(1);
        // The check is at least rather than equal because playback keeps moving the bar forward
        // after the seek.
        assertTrue(progress.getProgress() >= 90000);

        AudioManager audio = (AudioManager) lock.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = lock.findViewById(R.id.volume_seekbar);
        // Moving the volume bar to its top must set the music stream to the AudioManager's own
        // maximum, whatever that number is on this device.
        volume.setProgress(volume.getMax());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View decor = lock.getWindow().getDecorView();
        int width = lock.getResources().getDisplayMetrics().widthPixels;
        long now = SystemClock.uptimeMillis();
        // The swipe starts at x 10 and uses one down time for every event, so all the moves belong
        // to one gesture.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 20, 10, 0));
        // A 10-pixel move to the right is too short to close the screen.
        assertFalse(lock.isFinishing());
        // Moving a full display width to the right, to x 10 plus width, makes the activity finish.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10 + width, 10, 0));
        assertTrue(lock.isFinishing());
    }
}
