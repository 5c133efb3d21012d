/*
 * Draws a track arc, a progress arc over it, a filled knob and a dot at the progress angle, with
 * the colour picked by selectedStatus. A touch is turned into an angle around the centre and then
 * into a value from 0 to 100. Only a real change redraws and reaches the listener. A drag reports
 * onStartTracking on down, onProgressChanged on each change and onStopTracking on up or cancel,
 * while setProgress redraws without telling the listener.
 */
package com.prinerix.eq.booster.music.player.view.croller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob with progress 0 to 100, turned by dragging around its centre. The scale is a
 * 270 degree arc that starts at the lower left and runs clockwise to the lower right.
 */
public class CrollerView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock because y grows downward, so 135 is the lower
     * left and 135 + 270 = 405, i.e. 45, is the lower right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int ACTIVE_COLOR = Color.argb(255, 222, 92, 143);
    private static final int INACTIVE_COLOR = Color.argb(255, 110, 110, 110);

    private int progress = 0;
    private boolean selectedStatus = true;
    private CrollerListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CrollerView(Context context) {
        this(context, null);
    }

    public CrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.argb(255, 60, 60, 60));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setColor(Color.argb(255, 40, 40, 40));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setListener(CrollerListener listener) {
        this.listener = listener;
    }

    /**
     * Off draws the knob in grey and lets touches pass through it unturned.
     */
    public void setIsSelectedStatus(boolean selectedStatus) {
        this.selectedStatus = selectedStatus;
        invalidate();
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insets the arc by the stroke width so the stroke stays inside the view, and a view too
        // small for that draws nothing.
        float radius = Math.min(cx, cy) - trackPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        int color = selectedStatus ? ACTIVE_COLOR : INACTIVE_COLOR;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        progressPaint.setColor(color);
        // The sweep is the progress's share of 270 degrees, e.g. progress 40 gives 108.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, progressPaint);

        float knobRadius = radius * 0.75f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        // A dot on the knob points at the current progress.
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * progress / 100f);
        float dotDistance = knobRadius * 0.7f;
        dotPaint.setColor(color);
        canvas.drawCircle(cx + (float) (Math.cos(angle) * dotDistance), cy + (float) (Math.sin(angle) * dotDistance),
                knobRadius * 0.12f, dotPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selectedStatus) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away from the knob.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Reports the value held before this touch moves the knob.
                if (listener != null) {
                    listener.onStartTracking(progress);
                }
                updateProgress(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTracking(progress);
                }
                return true;
        }
        // Other actions are consumed as well.
        return true;
    }

    /**
     * Maps the touch point's angle around the centre onto the scale. Points in the gap at the
     * bottom go to the nearer end.
     */
    private void updateProgress(float x, float y) {
        // atan2 of the offset from the centre gives -180 to 180 degrees, with 0 pointing right and
        // angles growing clockwise on screen.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Shifts the angle so the scale's start is 0, and adding 720 keeps the operand positive
        // before %. Straight up, -90, gives (-90 - 135 + 720) % 360 = 135, which rounds to
        // progress 50.
        double sweep = (angle - START_ANGLE + 720) % 360;
        int newProgress;
        if (sweep > SWEEP_ANGLE) {
            // The gap runs from 270 to 360, and its midpoint 315 is straight down. The lower
            // right, e.g. angle 60 giving sweep 285, goes to 100, while straight down and the
            // lower left go to 0.
            newProgress = sweep < (360 + SWEEP_ANGLE) / 2 ? 100 : 0;
        } else {
            newProgress = (int) Math.round(sweep * 100 / SWEEP_ANGLE);
        }
        // Dragging within the same step causes no redraw and no callback.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }
}
