/*
 * Splash screen that scales its background image, records the first open time, logs two one-time
 * analytics events, and opens LocalMusicActivity after a two-second delay. The delayed start is
 * launchTask, posted on the shared MainHandler. It is posted at once when storage and audio
 * permissions are already granted, otherwise from the permission result, and it is removed in
 * onDestroy. onCreate, onStart, onResume, onPause and onStop each also call a static method of c.
 */
package com.prinerix.eq.booster.music.player;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.client.c;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity {
    private ImageView backgroundView;
    /**
     * Finishing after starting the next screen keeps the splash out of the back stack.
     */
    private Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LocalMusicActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        c.a(this);
        backgroundView = (ImageView) findViewById(R.id.background);
        trackUsage();
        // Animation failures are printed and ignored, so the permission check and launch still
        // happen.
        try {
            animateBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.c();

    }

    @Override
    protected void onStart() {
        super.onStart();
        c.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        c.b();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its two seconds opens nothing.
        MainHandler.getHandler().removeCallbacks(launchTask);
        super.onDestroy();
    }

    private void checkPermissions() {
        // If any one of the three permissions is missing, all three are requested together under
        // request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    1);
        } else {
            scheduleLaunch();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The launch is scheduled whenever exactly three results arrive for code 1, whether or not
        // each was granted; a result array of any other length, such as an empty one, schedules
        // nothing.
        if (requestCode == 1 && grantResults.length == 3) {
            scheduleLaunch();
        }
    }

    private void scheduleLaunch() {
        // Removing before posting keeps at most one pending launch if this runs twice.
        MainHandler.getHandler().removeCallbacks(launchTask);
        MainHandler.getHandler().postDelayed(launchTask, 2000);
    }

    private void trackUsage() {
        // "openData" holds the first open time in milliseconds; 0 means nothing is stored yet, so
        // the first run saves the current time and logs nothing.
        long firstOpenTime = PrefUtils.getLongPref(this, "openData", 0);
        if (firstOpenTime == 0) {
            PrefUtils.savePreference(this, "openData", System.currentTimeMillis());
        } else {
            // Whole elapsed hours, truncated: 30.5 hours gives 30, inside the 25 to 47 window;
            // both bounds are exclusive, so hours 24 and 48 match neither event, and the second
            // window covers 169 to 191.
            int hour = (int) ((System.currentTimeMillis() - firstOpenTime) / 1000 / 60 / 60);
            if (hour > 24 && hour < 48) {
                // A boolean preference under the event's own name makes each event log at most
                // once while that preference is kept.
                if (!PrefUtils.getBooleanPref(this, "secd_daily_user", false)) {
                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    firebaseAnalytics.logEvent("secd_daily_user", null);
                    PrefUtils.savePreference(this, "secd_daily_user", true);
                }
            } else if (hour > 168 && hour < 192) {
                if (!PrefUtils.getBooleanPref(this, "sevd_daily_user", false)) {
                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    firebaseAnalytics.logEvent("sevd_daily_user", null);
                    PrefUtils.savePreference(this, "sevd_daily_user", true);
                }
            }
        }
    }

    /**
     * Both axes scale from 1 to 1.3 together over 2000 ms, the same length as the launch delay.
     */
    private void animateBackground() throws Exception {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(backgroundView, View.SCALE_X, 1, 1.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(backgroundView, View.SCALE_Y, 1, 1.3f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(2000);
        set.start();
    }
}
