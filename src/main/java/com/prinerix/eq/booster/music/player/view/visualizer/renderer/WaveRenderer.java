/*
 * Draws the waveform as one connected stroke, scaled across the rect's width and the sample values
 * over its height. render drops waveforms shorter than two samples, then calls drawLine once, and
 * a second time with the sign flipped when mirrored is set. Both calls reuse the same Path field,
 * so each call resets it before building. The constructor sets the given Paint to stroke style,
 * which changes that Paint object for every other user of it too.
 */
package com.prinerix.eq.booster.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws the waveform as a line across the area, silence on the middle line.
 */
public class WaveRenderer extends Renderer {

    private final Paint paint;
    private final boolean mirrored;
    /**
     * Kept as a field and cleared on every drawLine call, so it is reused rather than allocated
     * per frame.
     */
    private final Path path = new Path();

    /**
     * @param mirrored also draw the line's reflection in the middle line
     */
    public WaveRenderer(Paint paint, boolean mirrored) {
        this.paint = paint;
        this.mirrored = mirrored;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        // At least two samples are needed because the x step divides by n - 1, which is zero for a
        // single sample.
        if (waveform == null || waveform.length < 2) {
            return;
        }
        drawLine(canvas, waveform, rect, 1);
        if (mirrored) {
            drawLine(canvas, waveform, rect, -1);
        }
    }

    /**
     * sign 1 draws the waveform as it is; sign -1 flips each sample about the middle line, so the
     * mirrored pass is its reflection.
     */
    private void drawLine(Canvas canvas, byte[] waveform, Rect rect, int sign) {
        float middle = rect.exactCenterY();
        float half = rect.height() / 2f;
        int n = waveform.length;
        path.reset();
        for (int i = 0; i < n; i++) {
            // Samples are unsigned 8-bit: 128 is silence.
            float x = rect.left + rect.width() * i / (float) (n - 1);
            // With a rect 200 high starting at 0, middle is 100 and half is 100: sample 255 gives
            // 100 - 127 * 100 / 128 ≈ 0.8 near the top, 128 gives 100, and 0 gives 200 at the
            // bottom.
            float y = middle - sign * ((waveform[i] & 0xff) - 128) * half / 128f;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
