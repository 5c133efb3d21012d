/*
 * CrollerView calls these from touch handling only, and its setProgress calls none of them.
 */
package com.prinerix.eq.booster.music.player.view.croller;

/**
 * Hears a CrollerView being turned; each call carries its progress, 0 to 100.
 */
public interface CrollerListener {

    void onProgressChanged(int progress);

    void onStartTracking(int progress);

    void onStopTracking(int progress);
}
