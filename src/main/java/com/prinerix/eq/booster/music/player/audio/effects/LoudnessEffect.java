/*
 * Lazily created, process-wide holder for the platform LoudnessEnhancer. attach creates it on a
 * session, and setEnabled switches it while one exists. release frees it.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

import android.media.audiofx.LoudnessEnhancer;

/**
 * Holds the android LoudnessEnhancer of the current audio session. EffectData keeps no loudness
 * value, so it runs with its default gain and is only switched on and off.
 */
public class LoudnessEffect {

    private static LoudnessEffect instance;
    private LoudnessEnhancer enhancer;

    private LoudnessEffect() {

    }

    public static LoudnessEffect getInstance() {
        if (instance == null) {
            synchronized (LoudnessEffect.class) {
                if (instance == null) {
                    instance = new LoudnessEffect();
                }
            }
        }
        return instance;
    }

    /**
     * data is not read; the argument only keeps the same attach signature as the other effects.
     */
    public void attach(EffectData data, int audioSessionId) {
        // Each call creates a new enhancer and replaces the held reference.
        enhancer = new LoudnessEnhancer(audioSessionId);
    }

    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    public void setEnabled(boolean enabled) {
        if (enhancer != null) {
            enhancer.setEnabled(enabled);
        }
    }
}
