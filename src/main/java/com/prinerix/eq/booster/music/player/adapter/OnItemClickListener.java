/*
 * Callback for a tap on a list row, giving the row's item and its adapter position.
 */
package com.prinerix.eq.booster.music.player.adapter;

/**
 * Row tap of a list adapter.
 */
public interface OnItemClickListener<T> {

    void onItemClick(T item, int position);
}
