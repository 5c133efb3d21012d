/*
 * Moves the shared centre dialog to the bottom edge at full screen width.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A BaseCenterDialog placed at the bottom of the screen, full width.
 */
public abstract class BaseBottomDialog extends BaseCenterDialog {

    public BaseBottomDialog(Context context) {
        super(context);
    }

    @Override
    void placeWindow(Window window) {
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
