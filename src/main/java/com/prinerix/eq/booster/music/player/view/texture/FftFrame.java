/*
 * Keeps a reference to the array rather than a copy, so TextureRenderer reads whatever it holds at
 * draw time. Offset and length are used unchecked.
 */
package com.prinerix.eq.booster.music.player.view.texture;

/**
 * FFT bytes as Visualizer packs them (real and imaginary part of each frequency in turn) for
 * TextureRenderer: {@code length} bytes of {@code data} from {@code offset}.
 */
public class FftFrame {

    public final byte[] data;
    public final int offset;
    public final int length;

    public FftFrame(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
