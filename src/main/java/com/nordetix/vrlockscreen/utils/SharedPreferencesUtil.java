/*
 * Wraps one private SharedPreferences file with typed getters and setters that take a key and, for
 * reads, a fallback.
 */
package com.nordetix.vrlockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings live in one preferences file, so every screen, the receiver and the lock window
 * read what the others write.
 */
public class SharedPreferencesUtil {

    private static final String NAME = "vr_lock_screen";

    /**
     * MODE_PRIVATE keeps the file to this app, and the platform returns the same instance for the
     * same name within a process.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue for an absent key; a key stored under another type makes the platform
     * getter throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    /**
     * commit writes to disk before it returns, so a read right after sees the value.
     */
    public static void setInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

}
