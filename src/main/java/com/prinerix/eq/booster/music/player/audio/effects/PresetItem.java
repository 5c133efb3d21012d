/*
 * Pairs an equalizer preset's index with its uppercased name.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

/**
 * One of the equalizer's own presets: its index on the equalizer and its (uppercased) name.
 */
public class PresetItem {

    public short index;
    public String name;
}
