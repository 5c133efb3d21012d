/*
 * render picks byte pairs spaced divisions bytes apart, turns each into decibels with decibels,
 * and scales that against MAX_DB to a share of the room. TextureRenderer uses the same two static
 * members.
 */
package com.prinerix.eq.booster.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT as vertical bars: one bar for every {@code divisions} bytes of the capture, its
 * height the loudness of the frequency at that place in decibels.
 */
public class FftRenderer extends Renderer {

    // The largest magnitude of one real/imaginary byte pair, sqrt(128^2 + 128^2), in decibels.
    public static final float MAX_DB = (float) (20 * Math.log10(Math.sqrt(2) * 128));

    private final Paint paint;
    private final int divisions;
    private final boolean mirrored;

    /**
     * @param mirrored bars grow up and down from the middle line; otherwise up from the bottom
     */
    public FftRenderer(Paint paint, int divisions, boolean mirrored) {
        this.paint = paint;
        this.divisions = divisions;
        this.mirrored = mirrored;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (fft == null || fft.length < 2) {
            return;
        }
        // Bar i reads the byte pair at i * divisions.
        int bars = (fft.length - 2) / divisions + 1;
        // For a 1024-byte capture and divisions 16, bars is 1022 / 16 + 1 = 64, and the last bar
        // reads bytes 1008 and 1009, so i * divisions + 1 never passes the end.
        float base = mirrored ? rect.exactCenterY() : rect.bottom;
        float room = mirrored ? rect.height() / 2f : rect.height();
        for (int i = 0; i < bars; i++) {
            // A full-scale pair reaches MAX_DB and so fills the whole room.
            float height = decibels(fft[i * divisions], fft[i * divisions + 1]) / MAX_DB * room;
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            // Mirrored lines run from base + height to base - height, and otherwise from base up.
            canvas.drawLine(x, mirrored ? base + height : base, x, base - height, paint);
        }
    }

    /**
     * The loudness of one real/imaginary pair: 10 * log10 of its squared magnitude, 0 below 1.
     */
    public static float decibels(byte re, byte im) {
        // Each byte is at most 128 in size, so power is at most 32768, about 45.2 dB, which is
        // MAX_DB. The pair (1, 1) has power 2, about 3 dB.
        float power = re * re + im * im;
        return power > 1 ? (float) (10 * Math.log10(power)) : 0;
    }
}
