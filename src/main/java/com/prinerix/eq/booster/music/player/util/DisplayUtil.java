package com.prinerix.eq.booster.music.player.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

final public class DisplayUtil {

    /**
     * dp to pixel
     * @param context app context or activity context
     * @param dp size
     * @return pixel size
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values. For
        // example, 3 dp at density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param context activity context
     * @return the pixel of screen width
     */
    public static int getScreenWidth(Context context) {
        // Returns the width of the default display in its current orientation, as reported by
        // getMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * @param context activity context
     * @return the pixel of screen height
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
