/*
 * Reads the app's own versionName from the package manager, turning both a missing package and a
 * null name into an empty string.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class Version {

    /**
     * @return 本机版本名（versionName），取不到时为 ""
     */
    public static String getCurrentVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
