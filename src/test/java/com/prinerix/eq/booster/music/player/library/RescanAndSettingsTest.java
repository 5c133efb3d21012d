/*
 * Drives the rescan screen and the settings screen under Robolectric, on files it writes into the
 * fake external storage. The file helper creates small files for the rescan to find, and text
 * reads a TextView's text. The rescan tests build RescanActivity with and without storage
 * permission, then check what reached ShadowMediaScannerConnection. The settings test walks each
 * settings row through the intent it started, and builds the privacy screen from the last of those
 * intents.
 */
package com.prinerix.eq.booster.music.player.library;

import static com.prinerix.eq.booster.music.player.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.FadeActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.RescanActivity;
import com.prinerix.eq.booster.music.player.SettingsActivity;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.view.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The rescan screen and the settings that open it. */
@RunWith(RobolectricTestRunner.class)
public class RescanAndSettingsTest {

    /**
     * Creates any missing parent folders, then writes three bytes so the file exists and is not
     * empty. It returns the path built from the storage directory, the same form the saved scanner
     * paths are compared against.
     */
    private static String file(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file.getPath();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rescanFindsTheAudioFilesAndHandsThemToTheMediaScanner() throws Exception {
        // The .mp3 and an upper-case .FLAC one folder deeper must both be found, and the .txt must
        // not. So the scan follows subfolders and accepts an upper-case extension.
        String song = file("Music/a.mp3");
        String deep = file("Music/deep/b.FLAC");
        String notes = file("Music/notes.txt");
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the activity is built. The next test shows
        // that without them no scan starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final RescanActivity activity = Robolectric.buildActivity(RescanActivity.class).setup().get();
        final TextView state = activity.findViewById(R.id.scanState);
        // The scan finishes in the background, so waitFor polls until the state tag is back to off
        // and the count reads 2, the two audio files out of three.
        waitFor(() -> "off".equals(state.getTag()) && "2".equals(text(activity, R.id.resultNum)));
        assertEquals(activity.getString(R.string.start_scan), state.getText().toString());
        // The path label holds a shortened path that contains .../Music/, not the full storage
        // path.
        assertTrue(text(activity, R.id.scanPath).contains(".../Music/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(deep));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(notes));

        // The state text starts a new scan, and stops it while it runs.
        state.performClick();
        // Each click flips the tag and the label at once, so no waiting is needed between the two
        // clicks.
        assertEquals("on", state.getTag());
        assertEquals(activity.getString(R.string.stop_scan), state.getText().toString());
        state.performClick();
        assertEquals("off", state.getTag());
        assertEquals(activity.getString(R.string.start_scan), state.getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheScanAsksAndDoesNotStart() throws Exception {
        file("Music/a.mp3");
        RescanActivity activity = Robolectric.buildActivity(RescanActivity.class).setup().get();
        // With no permission granted, setup requests it with request code 1 instead of scanning.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        TextView state = activity.findViewById(R.id.scanState);
        assertEquals("off", state.getTag());
        assertEquals(activity.getString(R.string.start_scan), state.getText().toString());
        // The scan circle keeps its starting rotation of -90 degrees.
        assertEquals(-90f, activity.findViewById(R.id.scan_circle).getRotation(), 0f);
        // A short real sleep gives a background scan time to report if one had started. The count
        // stays 0 and the scanner received no paths.
        Thread.sleep(100);
        assertEquals("0", text(activity, R.id.resultNum));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The parent
     * of the first match is clicked, not the label itself. If nothing matches, get(0) throws.
     */
    private static void clickRow(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /**
     * Takes the next started intent and fails unless it targets the given class. The intent is
     * returned so the caller can build that activity from it.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsShowTheVersionAndFadeAndOpenRescanFadeAndPrivacy() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals("1.0", text(settings, R.id.version));
        assertEquals(settings.getString(R.string.not_open), text(settings, R.id.fadeState));
        // Coming back from the fade screen rereads the length, shown in whole seconds.
        PrefUtils.savePreference(settings, "_key_music_fade_duration_", 2500);
        // Running the whole lifecycle back to resumed makes the screen read the saved length
        // again. 2500 ms is shown as 2, so the part below a whole second is dropped.
        controller.pause().stop().restart().start().resume();
        assertEquals(String.format(settings.getString(R.string.fade_time), 2), text(settings, R.id.fadeState));

        clickRow(settings, R.string.rescan_title);
        next(settings, RescanActivity.class);
        clickRow(settings, R.string.settings_fade);
        next(settings, FadeActivity.class);
        clickRow(settings, R.string.privacy_title);
        // The policy screen is built from the exact intent settings started, so any extras it
        // carries reach the screen.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                next(settings, PrivacyPolicyActivity.class)).setup().get();
        assertEquals(policy.getString(R.string.privacy_policy), text(policy, R.id.policy));
        ArrayList<View> back = new ArrayList<>();
        // The back control is matched by a content description equal to library_back. Clicking it
        // must finish the policy screen.
        policy.getWindow().getDecorView().findViewsWithText(back, policy.getString(R.string.library_back),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(policy.isFinishing());
    }
}
