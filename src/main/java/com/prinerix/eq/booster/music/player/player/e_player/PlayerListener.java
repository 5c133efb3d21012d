package com.prinerix.eq.booster.music.player.player.e_player;

/**
 * Player callbacks. onStateChanged receives the "_music_*_" state strings.
 */
public abstract interface PlayerListener<K>
{
    public abstract void onStateChanged(String state);

    public abstract void onProgress(int position, int duration);

    public abstract void onMusicChanged(K item);

    public abstract void onAudioSessionChanged(int audioSessionId);
}
