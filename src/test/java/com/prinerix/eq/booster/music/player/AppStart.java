/*
 * Runs the app the way a launcher would, inside Robolectric, and saves a picture of where it ends
 * up. It first grants the storage and audio permissions and puts two songs into TestHost's media
 * store, then starts the player service. Next it starts the manifest's launcher activity and lets
 * two seconds of main-looper time pass. It then starts whichever activity that one launched, waits
 * for background work to settle, and draws that screen's window into a 1080×1920 bitmap saved as a
 * PNG.
 */
package com.prinerix.eq.booster.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as Android does: the manifest's launcher activity, the
 * player service bound, the splash's two seconds let pass, and a picture of the screen it reaches
 * written to target/start.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these before launch lets the start-up flow go past the permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TestHost.addSong("Morning Light", "The Tides", "Harbour", 200000);
        TestHost.addSong("Night Drive", "Neon Road", "City", 240000);
        // The service must be running before the activities start, so that whatever they bind
        // reaches a working player.
        TestHost.deliverPlayerService();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idles exactly the splash's two seconds so that its delayed start of the next screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // An always-true condition makes waitFor idle the main looper once. The sleep then gives
        // background threads time, and the last idle runs what they posted back.
        TestHost.waitFor(() -> true);
        Thread.sleep(500);
        TestHost.idle();

        View root = screen.getWindow().getDecorView();
        // The view is measured and laid out at a fixed 1080×1920 so the picture always has the
        // bitmap's size, whatever window size Robolectric reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // user.dir is the directory the tests run from, so the picture lands in its target folder,
        // which mkdirs creates if absent.
        File out = new File(System.getProperty("user.dir"), "target/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture: " + out);
    }
}
