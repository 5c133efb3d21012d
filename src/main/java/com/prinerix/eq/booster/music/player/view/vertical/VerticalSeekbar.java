/*
 * The track runs between trackTop and trackBottom, inset by the thumb radius so the thumb fits at
 * both ends. onDraw maps progress to a height on the track, and updateProgress maps a touch's
 * height back, rounded and clamped to 0 to max. Only a change of value redraws and reaches the
 * listener, while setProgress and setMax redraw without telling it.
 */
package com.prinerix.eq.booster.music.player.view.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider from 0 at the bottom to max at the top, moved by dragging its thumb.
 */
public class VerticalSeekbar extends View {

    private static final int ACTIVE_COLOR = Color.argb(255, 222, 92, 143);
    private static final int INACTIVE_COLOR = Color.argb(255, 110, 110, 110);

    private int max = 100;
    private int progress = 0;
    private boolean active = true;
    private SeekbarListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public VerticalSeekbar(Context context) {
        this(context, null);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Insets both ends of the track in trackTop and trackBottom.
        thumbRadius = 8 * density;
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.argb(255, 60, 60, 60));
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Inactive draws the slider in grey and lets touches pass through it unmoved.
     */
    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public void setListener(SeekbarListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    private float trackTop() {
        return getPaddingTop() + thumbRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = trackTop();
        float bottom = trackBottom();
        // Nothing is drawn when padding leaves no track or max is not positive.
        if (bottom <= top || max <= 0) {
            return;
        }
        float x = getWidth() / 2f;
        // Example: top 20, bottom 220, max 100 and progress 25 give y = 220 - 200 * 25 / 100 =
        // 170.
        float y = bottom - (bottom - top) * progress / max;
        int color = active ? ACTIVE_COLOR : INACTIVE_COLOR;
        canvas.drawLine(x, top, x, bottom, trackPaint);
        progressPaint.setColor(color);
        // The progress line runs from the thumb down to the bottom of the track.
        canvas.drawLine(x, y, x, bottom, progressPaint);
        thumbPaint.setColor(color);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!active) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away from the slider.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                updateProgress(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event.getY());
                return true;
        }
        // Other actions, up included, are consumed too, and the listener only hears value changes.
        return true;
    }

    private void updateProgress(float y) {
        float top = trackTop();
        float bottom = trackBottom();
        // The inverse of onDraw: with the same track, y = 170 gives (220 - 170) / 200 * 100 = 25.
        int newProgress = Math.round((bottom - y) / (bottom - top) * max);
        // Touches past the ends, e.g. y = 0 giving 110, are held within 0 to max.
        newProgress = Math.max(0, Math.min(max, newProgress));
        // A drag within the same step causes no redraw and no callback.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }
}
