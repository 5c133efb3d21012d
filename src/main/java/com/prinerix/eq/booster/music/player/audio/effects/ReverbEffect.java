/*
 * Lazily created, process-wide holder for the platform Virtualizer. attach creates it on a session
 * and applies the saved knob value. The setters do nothing while none is attached.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

import android.media.audiofx.Virtualizer;

/**
 * The surround knob ("virtualizer" on the screen and in EffectData): holds the android Virtualizer
 * of the current audio session. Level runs 0-1000; the saved knob value (0-100) times 10.
 */
public class ReverbEffect {

    private static ReverbEffect instance;
    private Virtualizer virtualizer;

    private ReverbEffect() {

    }

    public static ReverbEffect getInstance() {
        if (instance == null) {
            synchronized (ReverbEffect.class) {
                if (instance == null) {
                    instance = new ReverbEffect();
                }
            }
        }
        return instance;
    }

    public void attach(EffectData data, int audioSessionId) {
        // Priority 0. Each attach replaces the held reference with a new virtualizer.
        virtualizer = new Virtualizer(0, audioSessionId);
        // For example, a knob of 30 gives a strength of 300.
        virtualizer.setStrength((short) (data.getVirtualizer() * 10));
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    public void setEnabled(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }

    /**
     * Takes the raw 0-1000 strength, not the 0-100 knob value.
     */
    public void setLevel(short level) {
        if (virtualizer != null) {
            virtualizer.setStrength(level);
        }
    }
}
