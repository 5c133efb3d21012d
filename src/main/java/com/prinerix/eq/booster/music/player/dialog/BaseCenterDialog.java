/*
 * Base for the app's dialogs. onCreate sets the subclass layout, places the window and then lets
 * the subclass find its views. The result goes to the callback set through the chainable
 * setListener, as in new SonglistSelectDialog(this).setListener(...).show().
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.prinerix.eq.booster.music.player.R;

/**
 * A dialog in the middle of the screen. Subclasses give the layout and find their views in
 * initViews, which runs once the layout is set. Results go to the SelectionCallback set with
 * setListener.
 */
public abstract class BaseCenterDialog extends Dialog {

    /**
     * Raw type, so each dialog decides the result type it reports, for example Songlist or String.
     */
    protected SelectionCallback callback;

    public BaseCenterDialog(Context context) {
        super(context, R.style.ListsDialog);
    }

    /**
     * Returns this so that setListener and show can be chained.
     */
    public BaseCenterDialog setListener(SelectionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, because initViews looks up views inside it.
        setContentView(getLayoutId());
        placeWindow(getWindow());
        initViews();
    }

    void placeWindow(Window window) {
        window.setGravity(Gravity.CENTER);
        // The dialog is 85% of the screen width; for example, 1080 px gives 918 px. The height
        // wraps the content.
        window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Package-private, so only dialogs in this package can implement it.
     */
    abstract void initViews();

    abstract int getLayoutId();
}
