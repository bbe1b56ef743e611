/*
 * Wraps one private SharedPreferences file, so every screen reads and writes the same keys through
 * static calls. A missing key returns the default the caller passes.
 */
package com.pritedex.moviereviewtrailer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (tokens, flags and the signed-in profile) in one SharedPreferences file.
 */
public class Pref {
    private static final String PREF_NAME = "moviereviewtrailer";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after it sees the new value.
     */
    public static void setValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getValueboolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void setValueboolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
