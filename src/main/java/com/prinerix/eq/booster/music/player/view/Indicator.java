/*
 * Draws one filled bar whose place follows the pager's fractional scroll position, so it slides
 * between tabs as the user swipes. setViewPager registers the view as the pager's page listener
 * and seeds the position. onPageScrolled and onPageSelected update that shared position and
 * redraw, and only a selection is passed on to the listener. destroy unregisters from the pager
 * and drops the listener.
 */
package com.prinerix.eq.booster.music.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A bar under the current tab of a ViewPager. The view is split into one slot per page and the
 * bar follows the pager while it scrolls.
 */
public class Indicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private ViewPager viewPager;
    private OnIndexSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The pager's scroll position in pages, e.g. 1.5 halfway between page 1 and page 2.
    private float position = 0;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(255, 222, 92, 143));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Seeds from the current page so the bar is in place before the first scroll event.
        position = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to divide the width by without an adapter or with no pages.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        float slot = (float) getWidth() / viewPager.getAdapter().getCount();
        // The bar takes the middle half of its tab's slot.
        float left = position * slot + slot / 4;
        // For a 400 px wide view with 4 pages the slot is 100, so position 1.5 gives a bar from
        // 175 to 225.
        canvas.drawRect(left, 0, left + slot / 2, getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset is how far, from 0 to 1, the pager has moved toward the next page, e.g. page
        // 2 at 0.25 gives 2.25.
        this.position = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
        if (listener != null) {
            listener.onIndexSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
