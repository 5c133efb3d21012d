/*
 * Listener for a row tap and for the row's own button, which also receives the button view.
 */
package com.prinerix.eq.booster.music.player.a;

import android.view.View;

import com.prinerix.eq.booster.music.player.adapter.OnItemClickListener;

/**
 * Row tap plus the row's own button (the "more" or remove button), which gets the button as anchor.
 */
public interface ItemActionListener<T> extends OnItemClickListener<T> {

    /**
     * The anchor is the clicked view itself, so a menu can be placed next to it;
     * BaseContentsActivity passes it to MusicItemMenu.show.
     */
    void onMoreClick(T item, int position, View anchor);
}
