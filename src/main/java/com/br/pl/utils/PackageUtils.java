/*
 * Asks the package manager about other apps by package name: whether one is installed, what its
 * label and icon are, and how to start it from its launcher entry. A lookup that fails with
 * NameNotFoundException becomes false or null instead of throwing.
 */
package com.br.pl.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageUtils {

    public static class AppSimpleInfo {
        public String name;
        public Drawable icon;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Only the lookup's success matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity; does nothing if it has none.
     */
    public static void openApp(Context context, String pkg) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            // NEW_TASK lets a context that isn't an activity, such as the application, start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The installed app's label and icon, or null when it is not installed.
     */
    public static AppSimpleInfo getAppSimpleInfo(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            AppSimpleInfo info = new AppSimpleInfo();
            // The label is turned into a plain String, so any styling it carried is dropped.
            info.name = pm.getApplicationLabel(ai).toString();
            info.icon = pm.getApplicationIcon(ai);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
