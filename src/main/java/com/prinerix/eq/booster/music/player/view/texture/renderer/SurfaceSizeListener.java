/*
 * Subclasses decide the SurfaceInfo for each new size, and until they apply one the renderer draws
 * nothing.
 */
package com.prinerix.eq.booster.music.player.view.texture.renderer;

import android.content.Context;

import com.prinerix.eq.booster.music.player.view.texture.surface.SurfaceInfo;

/**
 * Told by a TextureRenderer when its surface changes size. The listener builds the SurfaceInfo to
 * draw with and hands it back through applySurfaceInfo.
 */
public abstract class SurfaceSizeListener {

    /**
     * Filled in by TextureRenderer.setSurfaceSizeListener, and until then applySurfaceInfo does
     * nothing.
     */
    TextureRenderer renderer;

    public abstract void onSurfaceSizeChanged(Context context, int w, int h);

    /**
     * Gives the renderer this listener is set on the size to draw with from now on.
     */
    public void applySurfaceInfo(SurfaceInfo info) {
        if (renderer != null) {
            renderer.setSurfaceInfo(info);
        }
    }
}
