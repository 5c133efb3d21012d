/*
 * Runs a process-wide countdown that pauses playback through PlayerController when it reaches
 * zero. The caller sets remainingTime, then calls start, which fixes an end time on the
 * elapsedRealtime clock and posts the first message. The handler then re-posts itself about once
 * per second, and each tick refreshes remainingTime so getRemainingTime shows the countdown.
 * cancel stops future ticks and clears the remaining time; state changes in start, cancel and the
 * handler run under the instance lock.
 */
package com.prinerix.eq.booster.music.player.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.prinerix.eq.booster.music.player.player.PlayerController;

public final class SleepTimer {
    private static SleepTimer instance;
    private long remainingTime = 0L;
    private long endTime;
    /**
     * Tick period in milliseconds.
     */
    private long interval = 1000;
    /**
     * Checked under the lock inside the handler, so a message already being handled after cancel
     * does nothing.
     */
    private boolean stopped = false;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    // Ticks once per interval until the end time is reached, then finishes
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (stopped)
                    return;
                // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                // changes, so the end time holds either way.
                final long millisLeft = endTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    long delay;
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    // Final partial tick: with 400 ms left and a 5 ms tick the next message comes
                    // after 395 ms.
                    if (millisLeft < interval) {
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0)
                            delay = 0;
                    } else {
                        // A 30 ms tick gives a 970 ms delay; a tick that overran to 2500 ms gives
                        // -1500, raised by whole intervals to 500, so missed ticks are skipped
                        // rather than queued.
                        delay = interval - lastTickDuration;
                        while (delay < 0)
                            delay += interval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
    private static final int MSG = 1;

    /**
     * Resetting remainingTime to 0 means a later start without setRemainingTime finishes at once.
     */
    public final synchronized void cancel() {
        remainingTime = 0;
        stopped = true;
        handler.removeMessages(MSG);
    }

    /**
     * With no time left, onFinish runs immediately, pausing playback right away instead of
     * scheduling anything.
     */
    public final synchronized SleepTimer start() {
        stopped = false;
        if (remainingTime <= 0) {
            onFinish();
            return this;
        }
        endTime = SystemClock.elapsedRealtime() + remainingTime;
        // The first tick is sent with no delay, so remainingTime is refreshed straight away.
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public void onTick(long millisUntilFinished) {
        remainingTime = millisUntilFinished;
    }

    public void onFinish() {
        remainingTime = 0;
        // Pauses only when the controller reports the "_music_playing_" state; otherwise finishing
        // just clears the remaining time.
        if (PlayerController.getInstance().getPlayState().equals("_music_playing_")) {
            PlayerController.getInstance().pause();
        }
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Takes milliseconds and is meant to be called before start. Calling it while running does not
     * move endTime, and the next tick overwrites the value.
     */
    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }
}
