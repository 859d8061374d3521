/*
 * Thin wrappers over android.util.Log: e logs errors under the fixed tag VrLockScreen, and i logs
 * under the caller's tag.
 */
package com.nordetix.vrlockscreen.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "VrLockScreen";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

}
