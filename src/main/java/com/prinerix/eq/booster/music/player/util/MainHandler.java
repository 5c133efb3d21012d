/*
 * Creates a single Handler on the main looper when it is first asked for. Anything posted through
 * it runs on the main thread, whatever thread posts it.
 */
package com.prinerix.eq.booster.music.player.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by the players' fades and progress ticks and by the
 * screens that update views from playback callbacks.
 */
public final class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {
        // Bound to the main looper, so it works even when first created on a background thread.
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same instance, typed as a plain Handler.
     */
    public static Handler getHandler() {
        return getInstance();
    }
}
