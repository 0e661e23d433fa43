// Stand-in for the host app that loads this plug-in through RePlugin: its com.belnera.Invoker, which
// MainConnector reaches by reflection. It does the host's part and no more:
// - getSysInfo answers the running application's own channel (its manifest meta-data "channel", else
//   "default"), version code and name, and label;
// - requestPermission answers (Boolean) whether all the comma-separated "permissions" are granted;
// - updatePlugin takes the downloaded plug-in file ("filePath", kept in updatedPluginPath);
// - getCTan (sync) hands an ad loader that, ads being a service not rebuilt here, has no ad.
// It is compiled with the app, so the plug-in runs as loaded by its host.
package com.belnera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

import org.json.JSONObject;

import java.util.HashMap;

public class Invoker {

    public static final int NO_AD = -1;

    /** The plug-in file that updatePlugin was last handed. */
    public static volatile String updatedPluginPath;

    public static void request(String method, HashMap<String, Object> params, ObjectResultListener listener) {
        int code = 0;
        String msg = "";
        Object value = null;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            switch (method) {
                case "getSysInfo":
                    value = sysInfo(context);
                    break;
                case "requestPermission":
                    value = granted(context, (String) params.get("permissions"));
                    break;
                case "updatePlugin":
                    updatedPluginPath = (String) params.get("filePath");
                    break;
                default:
                    code = -1;
                    msg = "unknown method " + method;
            }
        } catch (Exception e) {
            code = -1;
            msg = e.toString();
        }
        listener.onResult(code, msg, value);
    }

    public static Object requestSync(String method, HashMap<String, Object> params) {
        if (!"getCTan".equals(method)) {
            return null;
        }
        return new TTAdNative() {
            @Override
            public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_AD, "no ad for " + adSlot.getCodeId());
                    }
                });
            }
        };
    }

    private static JSONObject sysInfo(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String channel = appInfo.metaData == null ? null : appInfo.metaData.getString("channel");
        return new JSONObject()
                .put("channel", channel == null ? "default" : channel)
                .put("appVerCode", packageInfo.versionCode)
                .put("appVerName", packageInfo.versionName)
                .put("appName", appInfo.loadLabel(pm).toString());
    }

    private static boolean granted(Context context, String permissions) {
        for (String permission : permissions.split(",")) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
