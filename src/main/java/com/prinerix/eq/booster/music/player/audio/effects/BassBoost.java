/*
 * Wrapper around the platform bass boost effect, created lazily as one instance per process.
 * attach creates the effect on a session and applies the saved knob value. The other setters do
 * nothing until something is attached and after release.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

/**
 * Holds the android BassBoost of the current audio session. Strength runs 0-1000; the saved knob
 * value (0-100) times 10.
 */
public class BassBoost {

    private static BassBoost instance;
    /**
     * Null until attach and again after release; every setter checks for this.
     */
    private android.media.audiofx.BassBoost bassBoost;

    private BassBoost() {

    }

    public static BassBoost getInstance() {
        if (instance == null) {
            synchronized (BassBoost.class) {
                if (instance == null) {
                    instance = new BassBoost();
                }
            }
        }
        return instance;
    }

    public void attach(EffectData data, int audioSessionId) {
        // Priority 0. Each call creates a new effect and replaces the held reference.
        bassBoost = new android.media.audiofx.BassBoost(0, audioSessionId);
        // For example, a knob of 65 gives a strength of 650, which fits in a short for knobs of
        // 0-100.
        bassBoost.setStrength((short) (data.getBassBoost() * 10));
    }

    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
    }

    public void setEnabled(boolean enabled) {
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
    }

    /**
     * Takes the raw 0-1000 strength, not the 0-100 knob value.
     */
    public void setStrength(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }
}
