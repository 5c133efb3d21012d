/*
 * Plain holder for one equalizer band. EffectData saves and loads it as JSON, and
 * EqualizerManager.attach turns it into a band level. For example, min -1500 with progress 1800
 * gives a level of 300 millibels.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

/**
 * One equalizer band as the equalizer screen shows it. Levels are in millibels; progress is the
 * slider position, counted from min, so the level is min + progress.
 */
public class BandLevel {

    private short min;
    private short max;
    /**
     * Carried through save and load unchanged; the level arithmetic shown uses only min and
     * progress.
     */
    private int range;
    /**
     * For example, 0 is the band at its minimum.
     */
    private int progress;
    /**
     * Two bands with the same label count as one band in EffectData.addBand, which keeps the later
     * one.
     */
    private String label;

    public short getMin() {
        return min;
    }

    public void setMin(short min) {
        this.min = min;
    }

    public short getMax() {
        return max;
    }

    public void setMax(short max) {
        this.max = max;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The band's centre frequency as text, e.g. "60.0Hz". EffectData tells bands apart by it.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
