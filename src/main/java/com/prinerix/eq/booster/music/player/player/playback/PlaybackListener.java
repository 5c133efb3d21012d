/*
 * Five callbacks: error, completion, start, pause and stop.
 */
package com.prinerix.eq.booster.music.player.player.playback;

/**
 * What MediaPlayerWrapper reports about its player.
 */
public interface PlaybackListener {
    void onError();

    void onCompletion();

    void onStarted();

    void onPaused();

    void onStopped();
}
