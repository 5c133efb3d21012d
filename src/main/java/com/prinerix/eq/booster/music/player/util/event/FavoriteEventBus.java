/*
 * Keeps a list of songlist listeners, guarded by the bus's own lock, so register and unregister
 * may come from any thread. notifyChanged posts to MainHandler, so reloads run later on the main
 * thread and not inside the caller.
 */
package com.prinerix.eq.booster.music.player.util.event;

import com.prinerix.eq.booster.music.player.util.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that show songlists that a list or its songs changed, so they reload.
 */
public final class FavoriteEventBus {

    public interface FavoriteChangeListener {
        void reloadSonglists();
    }

    private static final FavoriteEventBus instance = new FavoriteEventBus();

    private final List<FavoriteChangeListener> listeners = new ArrayList<>();

    private FavoriteEventBus() {
    }

    public static FavoriteEventBus getInstance() {
        return instance;
    }

    public synchronized void register(FavoriteChangeListener listener) {
        // A listener registered twice is called twice per change; unregister removes one copy.
        listeners.add(listener);
    }

    public synchronized void unregister(FavoriteChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls every registered listener on the main thread.
     */
    public void notifyChanged() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<FavoriteChangeListener> copy;
                synchronized (FavoriteEventBus.this) {
                    // The list is copied under the lock and called outside it, so a listener can
                    // unregister itself during reloadSonglists without breaking the loop.
                    copy = new ArrayList<>(listeners);
                }
                for (FavoriteChangeListener listener : copy) {
                    listener.reloadSonglists();
                }
            }
        });
    }
}
