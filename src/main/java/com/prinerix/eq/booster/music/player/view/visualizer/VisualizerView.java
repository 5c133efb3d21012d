/*
 * Stores the last waveform and FFT arrays the capture listener passes in. On each redraw it hands
 * both, with the full view bounds, to every renderer in the order they were added. setStopped
 * switches capture and drawing off or on together.
 */
package com.prinerix.eq.booster.music.player.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.prinerix.eq.booster.music.player.view.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the last waveform and FFT captured by a Visualizer with its renderers.
 */
public class VisualizerView extends View {

    /**
     * Drawn in the order added, so later renderers paint over earlier ones.
     */
    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    /**
     * Null until the first capture arrives, and renderers get null until then.
     */
    private byte[] waveform;
    private byte[] fft;
    private Visualizer visualizer;
    private boolean stopped = false;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the view capture from this visualizer: the largest capture size, at half the
     * fastest rate, both waveform and FFT to the listener. A visualizer set before is only
     * switched off, since its owner may set it again later.
     */
    public void setVisualizer(Visualizer visualizer, Visualizer.OnDataCaptureListener listener) {
        if (this.visualizer != null && this.visualizer != visualizer) {
            this.visualizer.setEnabled(false);
        }
        this.visualizer = visualizer;
        // The capture size can only change while capture is off.
        visualizer.setEnabled(false);
        // Index 1 of the range is the largest size allowed.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // The two trues ask for both waveform and FFT callbacks.
        visualizer.setDataCaptureListener(listener, Visualizer.getMaxCaptureRate() / 2, true, true);
        // Capture stays off if setStopped(true) came first.
        visualizer.setEnabled(!stopped);
    }

    public void updateVisualizer(byte[] bytes) {
        // Keeps the array itself rather than a copy, and it is drawn at the next redraw.
        waveform = bytes;
        invalidate();
    }

    public void updateVisualizerFFT(byte[] bytes) {
        fft = bytes;
        invalidate();
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    /**
     * While stopped the visualizer captures nothing and the view draws nothing.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (visualizer != null) {
            visualizer.setEnabled(!stopped);
        }
        invalidate();
    }

    /**
     * After release the view holds no visualizer, so setStopped only affects drawing.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) {
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, fft, rect);
        }
    }
}
