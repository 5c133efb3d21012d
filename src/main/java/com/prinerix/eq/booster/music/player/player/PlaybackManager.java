/*
 * Receives the service's four events and calls the matching method on each registered
 * PlaybackListener, renaming them on the way: onProgressChanged becomes onPlayProgressChanged,
 * onMusicChanged becomes onPlayingMusicChanged, and so on. PlayerController registers the single
 * instance with the service when it connects, and screens add and remove themselves here.
 */
package com.prinerix.eq.booster.music.player.player;

import com.prinerix.eq.booster.music.player.IMusicPlayListener;
import com.prinerix.eq.booster.music.player.bean.Music;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one listener the app registers with the player service. It hands each service event on to
 * the screens that listen.
 */
public final class PlaybackManager extends IMusicPlayListener.MusicPlayListenerStub {
    private static PlaybackManager instance;

    /**
     * Copy-on-write: each loop walks a snapshot, so a listener that removes itself during a
     * callback does not disturb the loop. Adds and removes may also come from other threads.
     */
    private final CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<>();

    public interface PlaybackListener {
        void onPlayProgressChanged(int progress, int duration);

        void onPlayStateChanged(String state);

        void onPlayingMusicChanged(Music music);

        void onAudioSessionIdChanged(int sessionId);
    }

    /**
     * Created lazily on first use; the lock is taken only while the instance is still null.
     */
    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    /**
     * A listener added twice is held once.
     */
    public void addListener(PlaybackListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onProgressChanged(int progress, int duration) {
        for (PlaybackListener listener : listeners) {
            listener.onPlayProgressChanged(progress, duration);
        }
    }

    @Override
    public void onPlayStateChanged(String state) {
        for (PlaybackListener listener : listeners) {
            listener.onPlayStateChanged(state);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        for (PlaybackListener listener : listeners) {
            listener.onPlayingMusicChanged(music);
        }
    }

    @Override
    public void onAudioSessionChanged(int sessionId) {
        for (PlaybackListener listener : listeners) {
            listener.onAudioSessionIdChanged(sessionId);
        }
    }
}
