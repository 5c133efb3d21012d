/*
 * Callbacks a player uses to report state, progress, the current item of type K and session
 * changes.
 */
package com.prinerix.eq.booster.music.player.player.e_player;

public interface PlayerListener<K>
{
    void onStateChanged(String state);

    void onProgress(int position, int duration);

    void onMusicChanged(K item);

    void onAudioSessionChanged(int audioSessionId);
}
