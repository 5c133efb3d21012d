package com.prinerix.eq.booster.music.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.bean.Music;

import java.util.List;
import java.util.Random;

public final class ShareUtils {

    /**
     * The first call returns true and records the time; later calls return true only when more
     * than 60000 ms have passed since the last true. For example: true at t, false at t+30 s, true
     * at t+61 s. It uses the wall clock, so changing the device time shifts the window.
     */
    public static boolean isCooldownPassed() {
        long currentTimeMillis = System.currentTimeMillis();
        if (lastRequestTime == 0L) {
            lastRequestTime = currentTimeMillis;
            return true;
        }
        long deltaTime = currentTimeMillis - lastRequestTime;
        if (deltaTime > 60000L) {
            lastRequestTime = currentTimeMillis;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static and shared by the whole process; 0 means no request has been recorded yet.
     */
    private static long lastRequestTime;

    /**
     * Builds 64 characters drawn uniformly from a 62-symbol alphabet (lower case, upper case,
     * digits), using a new Random on each call.
     */
    public static String randomString() {
        String str = "zxcvbnmasdfghjklqwertyuiopPOIUYTREWQASDFGHJKLMNBVCXZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            int num = random.nextInt(str.length());
            sb.append(str.charAt(num));
        }
        return sb.toString();
    }

    /**
     * For example, 3723000 ms gives "01:02:03" and 83000 ms gives "01:23". Whole days are dropped
     * by the first modulo.
     */
    public static String formatTime(int time) {
        // The general path below would also yield "00:00" for zero, so this is only a shortcut.
        if (time == 0) {
            return "00:00";
        }
        long hours = time % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long minutes = time % (60 * 60 * 1000) / (60 * 1000);
        long seconds = time % (60 * 1000) / 1000;

        if (hours <= 0) {
            return (minutes <= 9 ? "0" + minutes : minutes) + ":" + (seconds <= 9 ? "0" + seconds : seconds);
        } else {
            return (hours <= 9 ? "0" + hours : hours)
                    + ":"
                    + (minutes <= 9 ? "0" + minutes : minutes)
                    + ":"
                    + (seconds <= 9 ? "0" + seconds : seconds);
        }
    }

    /**
     * Builds a plain-text share message of the app name and the Play Store URL for this package.
     * NEW_TASK lets the call start from a non-activity context, and a missing share target is
     * caught and printed.
     */
    public static void shareApp(Context context, Music music) {
        try {
            String shareLink = "com.prinerix.eq.booster.music.player";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/*");
            String shareBody = "I listen to music on the " +
                    context.getString(R.string.app_name) +
                    ",  \n" + toStoreUrl(shareLink);
            String shareSub = "Share";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sharingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String storeUrl = toStoreUrl(url);
        if (isStoreUrl(storeUrl)) {
            if (isPlayStoreEnabled(context)) {
                openInPlayStore(context, storeUrl, intent);
            } else {
                openInOtherApp(context, storeUrl, intent);
            }
        } else {
            openInOtherApp(context, storeUrl, intent);
        }
    }

    /**
     * Anything not starting with "http" is taken as a package name. For example,
     * "com.prinerix.eq.booster.music.player" becomes that app's Play Store details URL.
     */
    public static String toStoreUrl(String url) {
        // The prefix test also accepts "https" URLs, which are returned unchanged.
        if (!url.startsWith("http")) {
            return "https://play.google.com/store/apps/details?id=" + url;
        }
        return url;
    }

    public static boolean isStoreUrl(String url) {
        return url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    /**
     * getApplicationEnabledSetting throws when the package is not installed, which is reported as
     * false. DEFAULT counts as enabled because it means the app's manifest setting applies.
     */
    public static boolean isPlayStoreEnabled(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");

            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        } catch (Exception exception) {
            return false;
        }
    }

    public static void openInPlayStore(Context context, String url, Intent intent) {
        // Only the prefix is swapped, so the id and any query parameters after it are kept.
        String newUrl = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");

        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(newUrl));
        startActivitySafely(context, intent);
    }

    /**
     * Starting an activity from a non-activity context needs NEW_TASK. setFlags replaces any flags
     * already on the intent, and a failed launch (e.g. no matching activity) is caught and
     * printed.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInOtherApp(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));

        // Pinning the first resolving app skips the system chooser. If nothing resolves, the
        // intent stays implicit and startActivitySafely catches the failure.
        String viewPackage = findViewerPackage(context, intent);
        if (viewPackage != null) {
            intent.setPackage(viewPackage);
        }
        startActivitySafely(context, intent);
    }

    public static String findViewerPackage(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> candidates = packageManager.queryIntentActivities(intent, 0);
        // The pick is simply whichever candidate the PackageManager lists first.
        return candidates.size() > 0
                ? candidates.get(0).activityInfo.packageName
                : null;
    }
}
