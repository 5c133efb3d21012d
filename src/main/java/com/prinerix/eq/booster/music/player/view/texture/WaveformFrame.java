/*
 * Stores the array reference itself rather than a copy, and TextureRenderer samples points evenly
 * across the length bytes from offset when drawing.
 */
package com.prinerix.eq.booster.music.player.view.texture;

/**
 * Waveform samples (unsigned 8-bit, 128 is silence) for TextureRenderer: {@code length} bytes of
 * {@code data} from {@code offset}.
 */
public class WaveformFrame {

    public final byte[] data;
    public final int offset;
    public final int length;

    public WaveformFrame(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
