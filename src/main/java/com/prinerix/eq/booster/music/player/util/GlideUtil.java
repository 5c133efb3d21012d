package com.prinerix.eq.booster.music.player.util;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
        Glide.with(context)
                .load(url)
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .placeholder(defaultImageId)
                .into(new WeakReference<>(imageView).get());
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
        Glide.with(context)
                .load(url)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .centerCrop()
                .placeholder(defaultImageId)
                .transform(new RoundedCornersTransformation(10, 0))
                .into(new WeakReference<>(imageView).get());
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
        Glide.with(context)
                .load(url)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .centerCrop()
                .placeholder(defaultImageId)
                .transform(new CropCircleTransformation())
                .into(new WeakReference<>(imageView).get());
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
        Glide.with(context)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new BlurTransformation(25))
                .into(new WeakReference<>(imageView).get());
    }
}
