/*
 * Lazily created, process-wide holder for the platform Equalizer. attach builds the equalizer for
 * a session from the saved EffectData, preferring saved bands over a saved preset. The setters and
 * queries pass through to the equalizer and mostly do nothing while none is attached.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

import android.media.audiofx.Equalizer;

/**
 * Holds the one android Equalizer of the current audio session. The service attaches it for each
 * new session; the equalizer screen edits it through this singleton.
 */
public class EqualizerManager {

    private static EqualizerManager instance;
    private Equalizer equalizer;

    private EqualizerManager() {

    }

    public static EqualizerManager getInstance() {
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the equalizer on the session and applies the saved bands (level = min + progress),
     * or, when none were saved, the saved preset.
     */
    public void attach(EffectData data, int audioSessionId) {
        // Priority 0. Each attach creates a new equalizer and replaces the held reference.
        equalizer = new Equalizer(0, audioSessionId);
        short bands = equalizer.getNumberOfBands();
        // Saved bands take priority; the preset is only used when no band was saved.
        if (data.getBand(0) != null) {
            // The loop stops at the smaller of the device's band count and the saved band count.
            // For example, with 5 device bands and 3 saved bands, bands 0-2 are set and bands 3-4
            // keep their levels.
            for (short i = 0; i < bands && data.getBand(i) != null; i++) {
                BandLevel band = data.getBand(i);
                equalizer.setBandLevel(i, (short) (band.getMin() + band.getProgress()));
            }
        } else if (data.getPresetName() != null) {
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                // The device name is uppercased before the comparison, so the saved name must
                // already be uppercase, as PresetItem's is. When no name matches, no preset is
                // applied.
                if (equalizer.getPresetName(i).toUpperCase().equals(data.getPresetName())) {
                    equalizer.usePreset(i);
                    break;
                }
            }
        }
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    public void setEnabled(boolean enabled) {
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    /**
     * The attached equalizer, or null when none is attached.
     */
    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setBandLevel(short band, short level) {
        if (equalizer != null) {
            equalizer.setBandLevel(band, level);
        }
    }

    /**
     * Returns 0 when nothing is attached, so a loop over the presets runs no times.
     */
    public short getPresetCount() {
        return equalizer == null ? 0 : equalizer.getNumberOfPresets();
    }

    /**
     * Unlike the other members, these two call the equalizer directly, so an equalizer must be
     * attached first.
     */
    public String getPresetName(short preset) {
        return equalizer.getPresetName(preset);
    }

    public void usePreset(short preset) {
        equalizer.usePreset(preset);
    }
}
