/*
 * Common base of the screens: requires a view setup step, shows short toasts and closes the screen
 * on back.
 */
package com.prinerix.eq.booster.music.player.base;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen but the splash. Layouts wire their back buttons to onButtonBack.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses find their views here once their layout is set.
     */
    protected abstract void initViews();

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the View parameter that layout onClick attributes require, and only finishes the
     * screen.
     */
    public void onButtonBack(View v) {
        finish();
    }
}
