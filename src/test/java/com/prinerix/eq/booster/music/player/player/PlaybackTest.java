/*
 * Exercises playback through the PlayerController singleton, the real player service that TestHost
 * delivers, and the main screen's views. The static helpers are shared with LockScreenTest and
 * MediaPlayerWrapperTest. They build songs backed by real files, advance the main looper's fake
 * clock, tap worded buttons, read a player's fade length by reflection, and build the main screen
 * with RECORD_AUDIO granted. Each test calls deliverPlayerService before touching the controller,
 * then checks the current song, the queue order, the play state or the saved preferences after
 * each action.
 */
package com.prinerix.eq.booster.music.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.MainActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.IMusicPlayer;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.player.e_player.ERemotePlayerService;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Playing, modes and the queue, through PlayerController, the real service and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The same singleton the service and the screens use, so its current song and queue reflect
     * everything the tests do.
     */
    private final PlayerController player = PlayerController.getInstance();

    /** Songs with real files, titled by the names given; author is "by " + title. */
    static ArrayList<Music> songs(String... titles) throws Exception {
        // Each file gets three bytes so the path exists; MediaPlayerWrapperTest shows that a
        // missing file is reported as an error instead of playing.
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Music> list = new ArrayList<>();
        for (String title : titles) {
            Music music = new Music();
            music.id = title;
            music.title = title;
            music.author = "by " + title;
            // Files are named by title and id equals title, so repeating a title reuses both the
            // file and the id.
            File file = new File(app.getFilesDir(), title + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            music.url = file.getPath();
            list.add(music);
        }
        return list;
    }

    static void idleFor(int seconds) {
        // Runs every task posted to the main looper that falls due within the given seconds of
        // fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks the view that shows the given text, as a user taps a worded button. */
    static void clickText(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects the views whose shown text contains the string; the first
        // match is clicked, and an IndexOutOfBoundsException means no view shows that text.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestHost.idle();
    }

    /** The fade length the service's player in the named field holds. */
    static long fade(Object service, String playerField) throws Exception {
        // The player is read from a private field of the service's own class, and fadeDuration
        // from the class directly above that player's class; renaming either field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = service.getClass().getDeclaredField(playerField);
        field.setAccessible(true);
        Object mediaPlayer = field.get(service);
        Field duration = mediaPlayer.getClass().getSuperclass().getDeclaredField("fadeDuration");
        duration.setAccessible(true);
        return duration.getLong(mediaPlayer);
    }

    static MainActivity mainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, so the screen already holds it
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String current() {
        return player.getCurrentMusic().title;
    }

    private String queue() {
        // Titles are joined with no separator; for example, a queue of a, c, b reads "acb", and an
        // empty queue reads "".
        StringBuilder titles = new StringBuilder();
        for (Music music : player.getPlaylist()) titles.append(music.title);
        return titles.toString();
    }

    @Test
    public void playsTheTappedSongAndTheMainScreenFollows() throws Exception {
        TestHost.deliverPlayerService();
        MainActivity main = mainScreen();
        player.setPlaylist(songs("a", "b", "c"));
        player.playAt(1);
        TestHost.idle();
        assertEquals("b", current());
        assertEquals("b", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("by b", ((TextView) main.findViewById(R.id.subtitle)).getText().toString());
        View playState = main.findViewById(R.id.playState);
        assertTrue(playState.isSelected());

        idleFor(3);
        SeekBar seekBar = main.findViewById(R.id.seekbar);
        assertEquals(TestHost.DURATION, seekBar.getMax());
        // After three seconds of fake time the label reads "00:03", minutes and seconds of the
        // position.
        assertEquals("00:03", ((TextView) main.findViewById(R.id.currentProgress)).getText().toString());
        seekBar.setProgress(60000);
        // setProgress from code is not a user change, so the drag's release callback is invoked
        // directly to seek to 60000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleFor(1);
        assertTrue(seekBar.getProgress() >= 60000);

        // Cycle mode: next wraps to the first song, previous stops at it.
        clickText(main, R.string.pb_next);
        assertEquals("c", current());
        clickText(main, R.string.pb_next);
        assertEquals("a", current());
        clickText(main, R.string.pb_previous);
        assertEquals("a", current());

        // Each tap toggles the state, and the button's selected flag follows it: selected while
        // playing, clear while paused.
        playState.performClick();
        TestHost.idle();
        assertEquals("_music_paused_", player.getPlayState());
        assertFalse(playState.isSelected());
        playState.performClick();
        TestHost.idle();
        assertEquals("_music_playing_", player.getPlayState());
        assertTrue(playState.isSelected());
    }

    @Test
    public void playModeButtonCyclesSavesAndSendsTheMode() throws Exception {
        TestHost.deliverPlayerService();
        MainActivity main = mainScreen();
        player.setPlaylist(songs("a", "b", "c"));
        player.playAt(0);
        View mode = main.findViewById(R.id.playMode);

        // Starting from cycle, taps go random, then single, then back to cycle, and each new mode
        // is saved under "_music_mode_".
        mode.performClick();
        assertEquals("_music_mode_random_", PrefUtils.getStringPref(main, "_music_mode_", null));

        mode.performClick();
        assertEquals("_music_mode_single_", PrefUtils.getStringPref(main, "_music_mode_", null));
        String single = current();
        // In single mode, next and previous both keep the same song.
        player.next();
        assertEquals(single, current());
        player.previous();
        assertEquals(single, current());

        mode.performClick();
        assertEquals("_music_mode_cycle_", PrefUtils.getStringPref(main, "_music_mode_", null));
        player.playAt(0);
        player.next();
        assertEquals("b", current());
    }

    @Test
    public void queuePlayNextAddRemoveAndClear() throws Exception {
        TestHost.deliverPlayerService();
        ArrayList<Music> list = songs("a", "b", "c", "d", "e");
        // A fresh copy of a and b, so the queue does not share the subList view of the longer
        // list.
        player.setPlaylist(new ArrayList<>(list.subList(0, 2)));
        player.playAt(0);
        // Play next inserts right after the playing song: with a playing in a, b, c is placed
        // second, giving "acb".
        player.playNext(list.get(2));
        assertEquals("acb", queue());
        player.addToQueue(list.get(3));
        assertEquals("acbd", queue());
        // Removing b gives "acd", so next from a lands on c.
        player.removeMusic(list.get(1));
        assertEquals("acd", queue());
        player.next();
        assertEquals("c", current());

        player.clearPlaylist();
        assertEquals("", queue());
        assertEquals("_music_stopped_", player.getPlayState());

        // Queuing into an empty queue starts that song.
        player.addToQueue(list.get(4));
        TestHost.idle();
        assertEquals("e", current());
        assertEquals("_music_playing_", player.getPlayState());
        // and "Play next" then goes right after it.
        player.playNext(list.get(0));
        assertEquals("ea", queue());
        player.next();
        assertEquals("a", current());
    }

    @Test
    public void queueEditsKeepThePlayingPositionInStep() throws Exception {
        ERemotePlayerService service = TestHost.deliverPlayerService();
        ArrayList<Music> list = songs("a", "b", "c", "d");
        player.setPlaylist(list);
        player.playAt(1);
        // Removing a, which sits before the playing b, shifts every position down by one; next
        // still goes to c, so the playing position moved with the song.
        player.removeMusic(list.get(0)); // before the playing song
        player.next();
        assertEquals("c", current());
        player.removeMusic(list.get(2)); // the playing song: next is the one after it
        player.next();
        assertEquals("d", current());

        player.setPlayMode("_music_mode_single_");
        // Before this removal the queue is b, d with d playing; removing d leaves only b, and next
        // in single mode returns b.
        player.removeMusic(list.get(3)); // the playing last song
        player.next();
        assertEquals("b", current());
        player.setPlaylist(list);
        player.playAt(3);
        // The old position 3 does not exist in the two-song queue a, b; after previous, and then
        // next in cycle mode, the current song is a.
        player.setPlaylist(new ArrayList<>(list.subList(0, 2))); // a shorter queue
        player.previous();
        player.setPlayMode("_music_mode_cycle_");
        player.next();
        assertEquals("a", current());

        // Songs queued together into an empty queue: the first plays, Next goes to the second.
        player.clearPlaylist();
        ((IMusicPlayer) service.onBind(null)).addMusics(list.subList(1, 3));
        player.next();
        assertEquals("c", current());
    }

    @Test
    public void anUnreadableSongIsSkippedAndAStoppedServiceReportsNoMoreProgress() throws Exception {
        ERemotePlayerService service = TestHost.deliverPlayerService();
        final int[] sources = {0};
        // Every file descriptor the player opens gets a name counting up from "source 0", so the
        // first track opened is the one given the IOException below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "source " + sources[0]++);
        ShadowMediaPlayer.addException(DataSource.toDataSource("source 0"), new IOException("unsupported"));
        player.setPlaylist(songs("a", "b"));
        player.playAt(0);
        TestHost.idle();
        // Song a fails to load, so the controller moves on to b and keeps playing.
        assertEquals("b", current());
        assertEquals("_music_playing_", player.getPlayState());

        Object playing = ReflectionHelpers.getField(service, "primaryPlayer"); // the second track's
        // The progress task of the service's primary player is read by reflection so the test can
        // check that it is queued on MainHandler.
        Runnable progress = ReflectionHelpers.getField(playing, "progressRunnable");
        assertTrue(MainHandler.getHandler().hasCallbacks(progress));
        // Destroying the service must remove that pending task, so no more progress updates reach
        // the screens.
        service.onDestroy();
        assertFalse(MainHandler.getHandler().hasCallbacks(progress));
    }

    @Test
    public void connectingSendsTheSavedModeAndFadeAndLosingTheServiceAnswersStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.savePreference(app, "_music_mode_", "_music_mode_single_");
        // Both preferences are saved before the service is delivered, so connecting sends them:
        // the fade shows up on both players, and single mode keeps next on a.
        PrefUtils.savePreference(app, "_key_music_fade_duration_", 3000);
        Object service = TestHost.deliverPlayerService();
        assertEquals(3000L, fade(service, "primaryPlayer"));
        assertEquals(3000L, fade(service, "secondaryPlayer"));
        player.setPlaylist(songs("a", "b"));
        player.playAt(0);
        player.next();
        assertEquals("a", current());

        // A lost connection resets the controller to stopped, with no song and session id -1; the
        // final next must then complete without throwing.
        player.onServiceDisconnected(null);
        assertEquals("_music_stopped_", player.getPlayState());
        assertNull(player.getCurrentMusic());
        assertEquals(-1, player.getAudioSessionId());
        player.next();
    }
}
