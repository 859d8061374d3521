/*
 * Stand-in for the maker's app utility library (not served): the installed version name and the
 * device language.
 */
package com.nordetix.apps.log;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class RCAppUtilsV2 {

    /**
     * The version name that the package manager holds for packageName, or "" if it is not
     * installed.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
