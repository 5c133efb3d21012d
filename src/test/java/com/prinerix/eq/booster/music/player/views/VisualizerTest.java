/*
 * Tests both visualizers, the main screen's page and VisualizerActivity with its canvas and
 * texture modes, under the DeviceVisualizer shadow registered by @Config. Each check reads the
 * screen's private currentVisualizer, feeds it the fixed SOUND source, and triggers one capture.
 * The drawing is then recorded on a ShadowLegacyCanvas, so the test can count the paths, lines and
 * rects drawn and read their coordinates. The tests also follow the visualizer through screen
 * lifecycle steps, new audio sessions from the PlayerController singleton, page swipes, and a
 * refused RECORD_AUDIO request.
 */
package com.prinerix.eq.booster.music.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.MainActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.VisualizerActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.view.texture.renderer.TextureRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** Both visualizers: the main screen's page and the visualizer screen with its two modes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisualizerTest.DeviceVisualizer.class)
public class VisualizerTest {

    /** Answers the two static Visualizer queries Robolectric leaves unanswered, as a device does. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // The highest capture rate the fake device allows.
            return 20000;
        }
    }

    /** Captured sound: a full-scale square wave, and one loud frequency in FFT bar 1 (bytes 32, 33). */
    private static final ShadowVisualizer.VisualizerSource SOUND = new ShadowVisualizer.VisualizerSource() {
        @Override
        public int getWaveForm(byte[] waveform) {
            // Full-scale square wave: even bytes are (byte) 255, which is -1, and odd bytes are 0.
            for (int i = 0; i < waveform.length; i++) waveform[i] = (byte) (i % 2 == 0 ? 255 : 0);
            return Visualizer.SUCCESS;
        }

        @Override
        public int getFft(byte[] fft) {
            // Only byte 32 is written, which puts one loud bar at FFT bar 1; every other byte is
            // left as it came.
            fft[32] = 100;
            return Visualizer.SUCCESS;
        }
    };

    private final PlayerController player = PlayerController.getInstance();

    private static Visualizer capture(Object screen) {
        // Reads the visualizer the screen currently holds, attaches SOUND and triggers one
        // capture, which delivers both the waveform and the FFT to the screen's listener.
        Visualizer visualizer = ReflectionHelpers.getField(screen, "currentVisualizer");
        shadowOf(visualizer).setSource(SOUND);
        shadowOf(visualizer).triggerDataCapture();
        return visualizer;
    }

    private static ShadowLegacyCanvas draw(View view) {
        // Draws the view into a bitmap-backed canvas whose shadow records every path, line and
        // rect for the assertions.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static void swipe(View view, float fromX, float toX) {
        // Only down and up are sent, at the same instant, 200 pixels apart horizontally, with no
        // moves in between.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static ArrayList<Music> songs(String... titles) {
        ArrayList<Music> list = new ArrayList<>();
        for (String title : titles) {
            Music music = new Music();
            music.id = music.title = title;
            music.author = "by " + title;
            // Unlike PlaybackTest.songs, no files are written; these paths only name the songs.
            music.url = "/sdcard/Music/" + title + ".mp3";
            list.add(music);
        }
        return list;
    }

    private static void grantAudio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void mainScreenVisualizerFollowsTheSessionDrawsAndSwipes() {
        TestHost.deliverPlayerService();
        grantAudio();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View visualizerView = main.findViewById(R.id.visualizerView);

        Visualizer first = capture(main);
        assertTrue(first.getEnabled());
        assertEquals(1024, first.getCaptureSize());
        ShadowLegacyCanvas canvas = draw(visualizerView);
        assertEquals(2, canvas.getPathPaintHistoryCount()); // the wave and its mirror image
        // A 1024-byte FFT taken in 32-byte steps gives 32 bars; bar 0 has zero length, and bar 1,
        // fed by byte 32, is longer than half the view.
        assertEquals(32, canvas.getLinePaintHistoryCount()); // one bar every 32 FFT bytes
        assertEquals(0, canvas.getDrawnLine(0).startY - canvas.getDrawnLine(0).stopY, 0.01);
        assertTrue(canvas.getDrawnLine(1).startY - canvas.getDrawnLine(1).stopY > visualizerView.getHeight() / 2);

        // Stopped while the screen is away, the same visualizer again on return.
        screen.pause().stop();
        // Once the screen stops, capture is disabled and the view draws no wave.
        assertFalse(first.getEnabled());
        assertEquals(0, draw(visualizerView).getPathPaintHistoryCount());
        screen.restart().resume();
        // On return the same visualizer object is enabled again, not a new one.
        assertSame(first, ReflectionHelpers.getField(main, "currentVisualizer"));
        assertTrue(first.getEnabled());

        // A new session gets its own visualizer; going back to the first session reuses it.
        player.setPlaylist(songs("a", "b"));
        player.playAt(0);
        TestHost.idle();
        Visualizer second = ReflectionHelpers.getField(main, "currentVisualizer");
        assertNotSame(first, second);
        assertTrue(second.getEnabled());
        // Only the visualizer for the playing session stays enabled.
        assertFalse(first.getEnabled());
        player.next();
        TestHost.idle();
        assertSame(first, ReflectionHelpers.getField(main, "currentVisualizer"));

        // Swipe left: the cover page, and a new session leaves the visualizer hidden.
        View pages = main.findViewById(R.id.Switchinglayout);
        // A leftward swipe of 200 pixels, from 300 to 100, shows the cover page.
        swipe(pages, 300, 100);
        assertEquals(View.GONE, visualizerView.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pageCover).getVisibility());
        player.next();
        TestHost.idle();
        // A session change while the cover page shows leaves the visualizer view hidden.
        assertEquals(View.GONE, visualizerView.getVisibility());
        assertSame(first, ReflectionHelpers.getField(main, "currentVisualizer"));
        // Swipe right: the visualizer page.
        swipe(pages, 100, 300);
        assertEquals(View.VISIBLE, visualizerView.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pageCover).getVisibility());

        // Leaving the screen frees every visualizer it made, not only the one showing.
        screen.pause().stop().destroy();
        // A released Visualizer throws IllegalStateException when queried, so both throwing proves
        // the screen released every visualizer it made.
        assertThrows(IllegalStateException.class, first::getEnabled);
        assertThrows(IllegalStateException.class, second::getEnabled);
    }

    @Test
    public void visualizerScreenShowsTheTrackAndDrawsInEitherMode() {
        TestHost.deliverPlayerService();
        player.setPlaylist(songs("a"));
        player.playAt(0);
        grantAudio();
        ActivityController<VisualizerActivity> controller = Robolectric.buildActivity(VisualizerActivity.class).setup();
        VisualizerActivity screen = controller.get();
        assertEquals("a", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("by a", ((TextView) screen.findViewById(R.id.subtitle)).getText().toString());
        View visualizerView = screen.findViewById(R.id.visualizerView);
        TextureView textureView = screen.findViewById(R.id.textureView);

        capture(screen);
        ShadowLegacyCanvas canvas = draw(visualizerView);
        assertEquals(2, canvas.getPathPaintHistoryCount());
        // The FFT bar takes the wave's colour, ARGB 255, 222, 92, 143.
        assertEquals(Color.argb(255, 222, 92, 143), canvas.getDrawnLine(1).paint.getColor()); // FFT bars coloured as the wave

        // Texture mode: the renderer draws on the surface Android hands it, at the laid-out size.
        screen.findViewById(R.id.left).performClick();
        TestHost.idle();
        assertEquals(View.GONE, visualizerView.getVisibility());
        assertEquals(View.VISIBLE, textureView.getVisibility());
        TextureRenderer renderer = (TextureRenderer) ReflectionHelpers.getField(textureView, "mListener");
        // The renderer is the TextureView's listener; the test hands it a surface at the laid-out
        // size itself.
        renderer.onSurfaceTextureAvailable(new SurfaceTexture(0), textureView.getWidth(), textureView.getHeight());
        capture(screen);
        // The canvas that the renderer's surface draws on, read from the surface's shadow.
        Canvas surface = ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(renderer, "surface")), "canvas");
        ShadowLegacyCanvas drawn = Shadow.extract(surface);
        assertEquals(256, drawn.getRectPaintHistoryCount()); // one bar per FFT pair, 256 points
        float slot = textureView.getWidth() / 256f;
        // Rect 0's top sits at the full height, so a silent pair draws no height.
        assertEquals(textureView.getHeight(), drawn.getDrawnRect(0).top, 0.01); // silent
        assertTrue(drawn.getDrawnRect(16).top < textureView.getHeight() / 2); // bytes 32, 33
        // Bar 16 covers FFT bytes 32 and 33; each bar starts 20% into its slot, for example 16 × 4
        // + 0.8 = 64.8 when the width is 1024.
        assertEquals(16 * slot + slot * 0.2f, drawn.getDrawnRect(16).left, 0.01);
        assertEquals(2, drawn.getPathPaintHistoryCount()); // the wave over the bars, each capture

        // A new layout size reaches the renderer (onLayoutChange passes it with no texture).
        textureView.getLayoutParams().height = 100;
        textureView.requestLayout();
        // Idling 100 ms lets the layout pass run, so the new height of 100 reaches the renderer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drawn.resetCanvasHistory();
        capture(screen);
        // With the history cleared, a silent bar's top now sits at 100, the new height.
        assertEquals(100, drawn.getDrawnRect(0).top, 0.01);

        // The right button returns to canvas mode.
        screen.findViewById(R.id.right).performClick();
        assertEquals(View.VISIBLE, visualizerView.getVisibility());
        assertEquals(View.GONE, textureView.getVisibility());
        assertEquals(2, draw(visualizerView).getPathPaintHistoryCount());

        // The next track's session gets a visualizer too; leaving frees both.
        Visualizer first = ReflectionHelpers.getField(screen, "currentVisualizer");
        player.next();
        TestHost.idle();
        assertNotSame(first, ReflectionHelpers.getField(screen, "currentVisualizer"));
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, first::getEnabled);
    }

    @Test
    public void withoutThePermissionItAsksAndTellsOfARefusal() {
        // No permission is granted in this test, so setup asks for RECORD_AUDIO; a denial with
        // request code 1 then shows the permission_not_allowed toast.
        VisualizerActivity screen = Robolectric.buildActivity(VisualizerActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.permission_not_allowed), ShadowToast.getTextOfLatestToast());
    }
}
