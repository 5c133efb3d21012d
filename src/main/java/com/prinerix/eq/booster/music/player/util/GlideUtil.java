package com.prinerix.eq.booster.music.player.util;

import a.a.a.a.b;
import a.a.a.a.c;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;

import java.lang.ref.WeakReference;

/**
 * Each loader loads url into imageView through the same request chain. The loaders differ only in
 * call order, the default image and the transformation array passed before the view.
 */
final public class GlideUtil {

    /**
     * load raw image
     * @param context image context
     * @param imageView image view
     * @param url image url
     * @param defaultImageId default image id
     */
    final public static void loadImage(
            Context context,
            ImageView imageView,
            String url,
            int defaultImageId
    ) {
        // No transformation array is passed, so the image is shown as loaded.
        g_2.b(context)
                .a(url)
                .d()
                .a(false)
                .a(com.bumptech.glide.d.b.b_2.RESULT)
                .a()
                .a(defaultImageId)
                .a(new WeakReference<>(imageView).get());
    }

    /**
     * load rounded image
     * @param context image context
     * @param imageView image view
     * @param url image url
     * @param defaultImageId default image id
     */
    public static  void loadRoundedImage(
            Context context,
            ImageView imageView,
            String url,
            int defaultImageId
    ) {
        g_2.b(context)
                .a(url)
                .a(false)
                .a(com.bumptech.glide.d.b.b_2.RESULT)
                .a()
                .d()
                .a(defaultImageId)
                .a(new com.bumptech.glide.d.g[]{new c(context, 10, 0)})
                .a(new WeakReference<>(imageView).get());
    }

    /**
     * load circle image
     * @param context image context
     * @param imageView image view
     * @param url image url
     * @param defaultImageId default image id
     */
    public static  void loadCircleImage(
            Context context,
            ImageView imageView,
            String url,
            int defaultImageId
    ) {
        g_2.b(context)
                .a(url)
                .a(false)
                .a(com.bumptech.glide.d.b.b_2.RESULT)
                .a()
                .d()
                .a(defaultImageId)
                .a(new com.bumptech.glide.d.g[]{new b(context)})
                .a(new WeakReference<>(imageView).get());
    }

    /**
     * load blur image
     * @param context image context
     * @param imageView image view
     * @param url image url
     */
    final public static void loadBlurImage(
            Context context,
            ImageView imageView,
            String url
    ) {
        // No default image id is passed, and this loader passes true where the other loaders pass
        // false.
        g_2.b(context)
                .a(url)
                .d()
                .a()
                .a(true)
                .a(com.bumptech.glide.d.b.b_2.RESULT)
                .a(new com.bumptech.glide.d.g[]{new a.a.a.a.a_2(context, 25)})
                .a(new WeakReference<>(imageView).get());
    }
}
