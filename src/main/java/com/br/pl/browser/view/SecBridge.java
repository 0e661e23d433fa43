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

public class SecBridge {

    private WebView mWebview;
    public SecBridge(WebView webview) {
        mWebview = webview;
    }
    @JavascriptInterface
    public void getData(String url, final String str) {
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
