/*
 * Tests the splash screen's two jobs: opening the library two seconds after the permissions are
 * answered, and keeping first-open records in preferences. The first test answers the permission
 * request itself, then steps the main looper to just before and just at the two-second mark. The
 * second test builds the splash twice, backdating the saved first-open time by thirty hours in
 * between. It checks which of the two day flags the second start sets.
 */
package com.prinerix.eq.booster.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.prinerix.eq.booster.music.player.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheLibraryTwoSecondsAfterThePermissionsAreAnswered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Calls the result callback directly with all three permissions granted, as if the user
        // had accepted.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new int[]{granted, granted, granted});
        // The permission request itself is recorded as a started activity with this action, so it
        // is taken off the queue before looking for the library intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // At 1999 ms nothing has started yet; one more millisecond reaches 2000 and the library
        // intent appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void keepsTheFirstOpenTimeAndMarksTheSecondDayAfterThirtyHours() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        long firstOpen = PrefUtils.getLongPref(app, "openData", 0);
        assertTrue(firstOpen > 0);
        assertFalse(PrefUtils.getBooleanPref(app, "secd_daily_user", false));

        // The first-open time moves 30 hours back, i.e. 108,000,000 ms earlier. The second start
        // then sets "secd_daily_user" only, and leaves "openData" at the backdated value instead
        // of overwriting it.
        PrefUtils.savePreference(app, "openData", firstOpen - 30 * 3600 * 1000L);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(PrefUtils.getBooleanPref(app, "secd_daily_user", false));
        assertFalse(PrefUtils.getBooleanPref(app, "sevd_daily_user", false));
        assertEquals(firstOpen - 30 * 3600 * 1000L, PrefUtils.getLongPref(app, "openData", 0));
    }

}
