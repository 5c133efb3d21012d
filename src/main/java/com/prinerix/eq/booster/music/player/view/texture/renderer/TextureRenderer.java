/*
 * Keeps the latest waveform and FFT frame and redraws both on every new frame, with FFT bars first
 * and the wave line on top. The surface comes from onSurfaceTextureAvailable and is released in
 * onSurfaceTextureDestroyed. The draw size does not come from the texture callbacks but from the
 * SurfaceSizeListener, which answers each size change through applySurfaceInfo. Until both a
 * surface and a SurfaceInfo exist, frames are stored but nothing is drawn.
 */
package com.prinerix.eq.booster.music.player.view.texture.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.prinerix.eq.booster.music.player.view.texture.FftFrame;
import com.prinerix.eq.booster.music.player.view.texture.WaveformFrame;
import com.prinerix.eq.booster.music.player.view.texture.surface.SurfaceInfo;
import com.prinerix.eq.booster.music.player.view.visualizer.renderer.FftRenderer;

/**
 * Draws waveform and FFT frames with Canvas onto a TextureView's surface. It is the view's
 * SurfaceTextureListener, so it holds the surface while the view has one.
 */
public class TextureRenderer implements TextureView.SurfaceTextureListener {

    private final Context context;
    // How many points a waveform is drawn with, and at most how many FFT bars.
    private final int points;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private WaveformFrame waveform;
    private FftFrame fft;
    private Surface surface;
    private SurfaceInfo surfaceInfo;
    private SurfaceSizeListener surfaceSizeListener;

    public TextureRenderer(Context context, int points) {
        this.context = context;
        this.points = points;
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(Color.argb(255, 222, 92, 143));
        barPaint.setColor(Color.argb(255, 120, 60, 90));
    }

    public void setSurfaceSizeListener(SurfaceSizeListener listener) {
        surfaceSizeListener = listener;
        // Links the listener back, so its applySurfaceInfo reaches this renderer.
        listener.renderer = this;
    }

    /**
     * Package-private, so the size is set from this package through
     * SurfaceSizeListener.applySurfaceInfo.
     */
    void setSurfaceInfo(SurfaceInfo info) {
        surfaceInfo = info;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Wraps the texture for Canvas drawing, and it is released in onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        // Sends the first size through the same listener path as later resizes.
        onSurfaceTextureSizeChanged(texture, width, height);
    }

    /**
     * Also called with a null texture when the view is laid out; only the size is passed on.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (surfaceSizeListener != null) {
            surfaceSizeListener.onSurfaceSizeChanged(context, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }

    /**
     * Keeps the frame and redraws the surface with it and the last FFT frame.
     */
    public void updateData(WaveformFrame frame) {
        waveform = frame;
        draw();
    }

    /**
     * Keeps the frame and redraws the surface with it and the last waveform frame.
     */
    public void updateData(FftFrame frame) {
        fft = frame;
        draw();
    }

    /**
     * Clears the surface and draws the FFT bars with the waveform line over them. Nothing is
     * drawn while there is no surface or no size to draw at.
     */
    private void draw() {
        // Frames that arrive before then are kept and drawn with the next frame.
        if (surface == null || surfaceInfo == null) {
            return;
        }
        // Locks the whole surface, and each lock is paired with the unlockCanvasAndPost below.
        Canvas canvas = surface.lockCanvas(null);
        // Clears the previous picture, since each frame is drawn from scratch.
        canvas.drawColor(Color.BLACK);
        if (fft != null) {
            drawFft(canvas, fft);
        }
        if (waveform != null) {
            drawWaveform(canvas, waveform);
        }
        surface.unlockCanvasAndPost(canvas);
    }

    /**
     * A line of {@code points} samples taken evenly from the frame, silence on the middle line.
     */
    private void drawWaveform(Canvas canvas, WaveformFrame frame) {
        float middle = surfaceInfo.height / 2f;
        // Uses points - 1 gaps so the last point lands on the right edge, e.g. 1000 px wide and
        // 101 points give a step of 10.
        float step = surfaceInfo.width / (float) (points - 1);
        path.reset();
        for (int i = 0; i < points; i++) {
            // The index i * length / points spreads the samples over the frame, e.g. 1024 bytes
            // and 128 points read every 8th byte. The long keeps the product from overflowing, and
            // & 0xff reads the byte as 0 to 255.
            int sample = frame.data[frame.offset + (int) ((long) i * frame.length / points)] & 0xff;
            // Sample 128 maps to the middle, 0 to the bottom (2 * middle) and 255 to one step
            // short of the top.
            float y = middle - (sample - 128) * middle / 128f;
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        // Line width scales with screen density.
        wavePaint.setStrokeWidth(2 * surfaceInfo.density);
        canvas.drawPath(path, wavePaint);
    }

    /**
     * One bar up from the bottom for each real/imaginary pair in the frame (at most
     * {@code points}), its height the pair's loudness in decibels.
     */
    private void drawFft(Canvas canvas, FftFrame frame) {
        // Draws one bar per pair, capped at points: 1024 bytes give 512 pairs, so points 64 draws
        // 64 bars.
        int bars = Math.min(points, frame.length / 2);
        float slot = surfaceInfo.width / (float) bars;
        for (int i = 0; i < bars; i++) {
            float db = FftRenderer.decibels(frame.data[frame.offset + i * 2], frame.data[frame.offset + i * 2 + 1]);
            // A pair at MAX_DB reaches the top, while 0 dB stays on the bottom edge.
            float top = surfaceInfo.height - db / FftRenderer.MAX_DB * surfaceInfo.height;
            // Bars take 60% of their slot, so neighbours stay apart.
            canvas.drawRect(i * slot + slot * 0.2f, top, i * slot + slot * 0.8f, surfaceInfo.height, barPaint);
        }
    }
}
