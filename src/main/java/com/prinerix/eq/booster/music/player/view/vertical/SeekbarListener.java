/*
 * VerticalSeekbar calls it only when a drag changes the value, after clamping to 0 to max.
 */
package com.prinerix.eq.booster.music.player.view.vertical;

/**
 * Hears a VerticalSeekbar being dragged; progress runs from 0 (bottom) to its max (top).
 */
public interface SeekbarListener {

    void onProgressChanged(int progress);
}
