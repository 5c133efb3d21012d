/*
 * Inflates R.layout.activity_privacy_policy and then calls initViews, which has nothing to set up
 * here.
 */
package com.prinerix.eq.booster.music.player.view;

import android.os.Bundle;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.base.BaseActivity;

/**
 * Shows the app's privacy policy (R.string.privacy_policy) under a back button.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initViews();
    }

    /**
     * Called from onCreate after the layout is set, and empty, so no view of the layout is touched
     * in code.
     */
    @Override
    protected void initViews() {
    }
}
