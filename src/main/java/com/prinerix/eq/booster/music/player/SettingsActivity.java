/*
 * Settings screen that opens the rescan, fade and privacy-policy screens, each stacked on top
 * without finishing this one. On every onStart it finds the version and fade labels, writes "1.0"
 * as the version and reads the saved fade duration. Because the read happens in onStart, returning
 * from FadeActivity shows the new value.
 */
package com.prinerix.eq.booster.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.view.PrivacyPolicyActivity;

public class SettingsActivity extends BaseActivity {

    private TextView versionView;
    private TextView fadeStateView;

    public void onScan(View v) {
        Intent intent = new Intent(this, RescanActivity.class);
        startActivity(intent);
    }

    public void onFade(View v) {
        Intent intent = new Intent(this, FadeActivity.class);
        startActivity(intent);
    }

    public void onPolicy(View v) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void onStart() {
        Log.e("qwehquiwe", "enter===");
        super.onStart();
        // The views are looked up in onStart instead of initViews, so they are found again on
        // every start.
        versionView = (TextView) findViewById(R.id.version);
        fadeStateView = (TextView) findViewById(R.id.fadeState);
        versionView.setText("1.0");
        refreshFadeState();
    }

    @Override
    protected void initViews() {

    }

    private void refreshFadeState() {
        // A missing preference reads as 0, which counts as fade turned off.
        int time = PrefUtils.getIntPref(this, "_key_music_fade_duration_", 0);
        Log.e("qwehquiwe", "duration" + time);
        if (time <= 0) {
            fadeStateView.setText(R.string.not_open);
        } else {
            // The stored value is treated as milliseconds and shown in whole seconds: 3000 becomes
            // 3, and 500 becomes 0.
            fadeStateView.setText(String.format(getString(R.string.fade_time), time / 1000));
        }
    }
}
