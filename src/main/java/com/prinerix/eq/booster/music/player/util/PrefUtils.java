/*
 * Thin wrappers over one private SharedPreferences file named "SHARE_FILE". A single save method
 * dispatches on the runtime type of the value, and each typed getter returns the caller's default
 * when the key is absent. A value must be read back with the getter of the type it was saved as;
 * reading it with another type makes SharedPreferences throw ClassCastException.
 */
package com.prinerix.eq.booster.music.player.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtils {

    /**
     * Each call opens the file, builds an editor and applies one value. Boxed arguments decide the
     * branch, so passing 5 stores an int and 5L stores a long.
     */
    public static void savePreference(Context context, String key, Object value) {
        final String PREF_NAME = "SHARE_FILE";
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // apply updates memory at once and writes to disk in the background. Values of any other
        // type, such as null, are dropped without notice.
        if (value instanceof String) {
            editor.putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value).apply();
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value).apply();
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value).apply();
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value).apply();
        }
    }

    public static String getStringPref(Context context, String key, String defValue) {
        // The file name is repeated as a literal in every getter and must stay equal to PREF_NAME
        // in savePreference, or reads will miss saved values.
        SharedPreferences settings = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static Boolean getBooleanPref(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    public static long getLongPref(Context context, String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }
}
