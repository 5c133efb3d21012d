/*
 * Records each PlaybackListener callback from one MediaPlayerWrapper as a word, then compares the
 * whole sequence as one string, so the order and the number of callbacks both count.
 */
package com.prinerix.eq.booster.music.player.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.player.playback.MediaPlayerWrapper;
import com.prinerix.eq.booster.music.player.player.playback.PlaybackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MediaPlayerWrapper reports what its player does to its PlaybackListener. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Every callback appends one word, and ArrayList.toString joins them as "[a, b]", which is the
     * form the assertions spell out.
     */
    private final MediaPlayerWrapper wrapper = new MediaPlayerWrapper(new PlaybackListener() {
        public void onError() { events.add("error"); }
        public void onCompletion() { events.add("completion"); }
        public void onStarted() { events.add("started"); }
        public void onPaused() { events.add("paused"); }
        public void onStopped() { events.add("stopped"); }
    });
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsALocalFileAndReportsEachStep() throws Exception {
        TestHost.deliverPlayerService(); // the host answers for the media files
        // songs writes a real file, so this path exists on disk.
        String path = PlaybackTest.songs("a").get(0).url;
        wrapper.play(app, path);
        TestHost.idle();
        wrapper.pause();
        wrapper.start();
        // The duration in milliseconds is divided down to whole seconds, dropping the remainder,
        // and one second is added, so the fake clock passes the end and completion fires.
        PlaybackTest.idleFor(TestHost.DURATION / 1000 + 1);
        // Playing again after completion reports started a second time, which adds the fifth word.
        wrapper.play(app, path);
        TestHost.idle();
        wrapper.stop();
        assertEquals("[started, paused, started, completion, started, stopped]", events.toString());
    }

    @Test
    public void aMissingPathReportsAnError() {
        // A null path, an empty path and a path to no file each report exactly one error and never
        // started.
        wrapper.play(app, null);
        wrapper.play(app, "");
        wrapper.play(app, app.getFilesDir() + "/gone.mp3"); // no such file
        assertEquals("[error, error, error]", events.toString());
    }

    @Test
    public void anHttpUrlPlaysThroughTheCacheProxy() {
        TestHost.deliverPlayerService();
        // An http address is not checked as a local file: once the looper idles, the only event is
        // started, with no error.
        wrapper.play(app, "http://localhost:9/song.mp3");
        TestHost.idle();
        assertEquals("[started]", events.toString());
    }
}
