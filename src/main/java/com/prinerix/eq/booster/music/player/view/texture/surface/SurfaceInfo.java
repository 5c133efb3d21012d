/*
 * Reads density from the context once at construction, so a SurfaceInfo describes one size and a
 * size change needs a new one.
 */
package com.prinerix.eq.booster.music.player.view.texture.surface;

import android.content.Context;

/**
 * The size of the surface to draw on, in pixels, and the screen density to scale lines by.
 */
public class SurfaceInfo {

    public final int width;
    public final int height;
    public final float density;

    public SurfaceInfo(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
