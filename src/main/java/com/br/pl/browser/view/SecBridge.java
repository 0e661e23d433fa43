package com.br.pl.browser.view;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.base.sdkbaselib.network.Response;
import com.base.sdkbaselib.network.http.ResponseListener;
import com.br.pl.data.network.SecHttp;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import okhttp3.HttpUrl;

public class SecBridge {

    private WebView mWebview;
    public SecBridge(WebView webview) {
        mWebview = webview;
    }
    /**
     * Fetches url for the page and hands the answer to the page's function named str. As the web's
     * same-origin rule has it, only the page's own origin is fetched; str must be a plain, maybe
     * dotted, name.
     */
    @JavascriptInterface
    public void getData(final String url, final String str) {
        // The web view gives its page's address on the UI thread only.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isSameOrigin(url, mWebview.getUrl()) || str == null || !str.matches(CALLBACK_NAME)) {
                    return;
                }
                SecHttp.INSTANCE.get(url, null, new ResponseListener() {
                    @Override
                    public void onResponse(@NotNull Response response) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.string());

                                responseToWebview(str, jsonObject);
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    private static final String CALLBACK_NAME = "[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*";

    /**
     * Both are read by OkHttp's parser, which the request is made with, so the host checked is the
     * host asked.
     */
    private static boolean isSameOrigin(String url, String pageUrl) {
        HttpUrl asked = url == null ? null : HttpUrl.parse(url);
        HttpUrl page = pageUrl == null ? null : HttpUrl.parse(pageUrl);
        return asked != null && page != null && asked.scheme().equals(page.scheme()) && asked.host().equals(page.host()) && asked.port() == page.port();
    }

    public void responseToWebview(final String str, final JSONObject jsonObject) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // pass the data as an escaped string literal so it cannot break out of the call
                mWebview.loadUrl("javascript:" + str + "(" + JSONObject.quote(jsonObject.toString()) + ")");
            }
        });

    }

}
