package com.br.pl.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.br.pl.R;
import com.br.pl.base.log.LogX;
import com.br.pl.browser.view.WebPageView;
import com.br.pl.data.network.SecApi;

import java.net.URLDecoder;

import org.json.JSONObject;

public class SecActionRouter {
    public interface ActionResultListener<T> {
        void onResult(int code, String msg, T data);
    }

    public static SecActionRouter getInstance() {
        return Holder.router;
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads it, and it does so
     * once, so the shared router is built lazily and only one exists.
     */
    private static final class Holder {
        static SecActionRouter router = new SecActionRouter();
    }

    private static String replaceWithSysInfo(String action) {
        String api = SecApi.INSTANCE.getBaseApi();
        // The backslash makes '$' match literally rather than as end of input, so every
        // "$base_api" token is replaced. For example, "$base_api/page" becomes the base API
        // followed by "/page".
        action = action.replaceAll("\\$base_api", api);
        return action;
    }


    public void routeAction(Context activity, String action) {
        // Accepts http(s):// URLs or jump://m=...&p=...&anchorName=... actions

        action = replaceWithSysInfo(action);

        if (action.startsWith("http://") || action.startsWith("https://")){
            openWebWindow(activity, action);
            return;
        }
        if (action.startsWith("jump://")){
            action = action.substring("jump://".length());
            jumpAction(activity, action);
            return;
        }

    }


    /**
     * 打开网页
     */
    public void openWebWindow(Context activity, String url) {
        WebPageView.Companion.show(activity, url, false);
    }
    public void jumpAction(Context activity, String action) {
        // For example, "m=gotoUrl&p=https%3A%2F%2Fa.b" yields m "gotoUrl" and p
        // "https%3A%2F%2Fa.b". A repeated key keeps its last value, and unknown keys are dropped.
        String[] actions = action.split("&");
        String m = "";
        String p = "";
        String anchorName = "";
        for (String s : actions) {
            if (s.startsWith("m=")) {
                m = s.substring("m=".length());
            } else if (s.startsWith("p=")) {
                p = s.substring("p=".length());
            } else if (s.startsWith("anchorName=")) {
                anchorName = s.substring("anchorName=".length());
            }
        }
        // Without an m value there is nothing to dispatch, so the action does nothing.
        if (!TextUtils.isEmpty(m)) {
            doJumpAction(activity, m, p, anchorName);
        }
    }

    private void doJumpAction(Context activity, String m, String p, String anchorName) {
        // Any m other than these two cases falls through with no effect.
        switch (m) {
            case "openSettings": {
                openSysSettings(activity);
                break;
            }
            case "gotoUrl": {
                try {
                    // p arrives percent-encoded because a raw URL containing '&' would have been
                    // cut apart by the split in jumpAction. The one-argument decode uses the
                    // platform default charset, and a malformed escape throws, which is logged
                    // below.
                    String url = URLDecoder.decode(p);
                    openWebWindow(activity, url);
                } catch (Exception ex) {
                    LogX.printStacktrace(ex);
                }
                break;
            }
        }
    }

    public void openSysSettings(Context activity) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, while
        // an Activity context launches into its own task.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    public void share(Context activity, int type, String title, String desc, String content, String url, String action, boolean hasHideIc, ActionResultListener<String> listener) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Only content is sent, as EXTRA_TEXT. The chooser's title comes from the share_to_friends
        // string resource.
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share_to_friends)));
    }

    public void showLogin(Context activity, ActionResultListener<JSONObject> listener) {

    }
    public void saveToAlbumWithBase64(Activity activity, String base64, String action, ActionResultListener<String> listener) {

    }

    public void openApp(Context context, String packagestr, ActionResultListener<JSONObject> listener) {

    }
}
