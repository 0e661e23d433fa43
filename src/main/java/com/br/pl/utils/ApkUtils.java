package com.br.pl.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.br.pl.base.log.LogX;

import java.io.File;

public class ApkUtils {

    public static class ApkInfo {
        public Drawable icon;
    }

    /**
     * Opens the system installer for the apk. If it can't start, the download address (origin, ""
     * for none) is opened in a browser instead.
     */
    public static void install(Context context, File apk, String origin) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileUtils.getUriForFile(context, apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            LogX.e("install failed", apk, e);
            if (!TextUtils.isEmpty(origin)) {
                Utils.openInBrowser(context, origin);
            }
        }
    }

    /**
     * Returns null when the file is not a readable apk.
     */
    public static ApkInfo getApkInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        // The icon is read from the archive only once its source paths are set.
        pi.applicationInfo.sourceDir = path;
        pi.applicationInfo.publicSourceDir = path;
        ApkInfo info = new ApkInfo();
        info.icon = pi.applicationInfo.loadIcon(pm);
        return info;
    }

    public static Drawable getApkIcon(Context context, String path) {
        ApkInfo info = getApkInfo(context, path);
        return info == null ? null : info.icon;
    }
}
