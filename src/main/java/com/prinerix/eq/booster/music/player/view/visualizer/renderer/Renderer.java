package com.prinerix.eq.booster.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one kind of captured audio data for VisualizerView.
 */
public abstract class Renderer {

    /**
     * @param waveform the last waveform capture (unsigned 8-bit samples), or null before one came
     * @param fft      the last FFT capture (Visualizer's packed real/imaginary bytes), or null
     * @param rect     the area to draw in
     */
    public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);
}
