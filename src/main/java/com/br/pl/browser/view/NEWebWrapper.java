package com.br.pl.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.br.pl.utils.UrlUtil;

/**
 * Holds one page's web view and hands it the header, bottom bar and error page of its WebPageView.
 */
public class NEWebWrapper extends FrameLayout {

    /**
     * The page's web view. Title and URL read "" rather than null, so Kotlin callers can pass them
     * on as non-null Strings.
     */
    public static class XWebView extends WebView {
        /**
         * The page's last favicon, or null.
         */
        public Bitmap mCurrentIcon;

        public XWebView(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            String title = super.getTitle();
            return title == null ? "" : title;
        }

        @Override
        public String getUrl() {
            String url = super.getUrl();
            return url == null ? "" : url;
        }

        /**
         * Never null: "" before the first load.
         */
        public String getCurrentUrl() {
            return getUrl();
        }
    }

    private final XWebView mWebView;
    private BrowserHeader mBrowserHeader;
    private BrowserBottom mBrowserBottom;
    private WebErrorPage mErrorPage;

    public NEWebWrapper(Context context) {
        super(context);
        mWebView = new XWebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this web view rather than in another app.
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public XWebView getMWebView() {
        return mWebView;
    }

    public void setMBrowserHeader(BrowserHeader header) {
        mBrowserHeader = header;
    }

    public void setMBrowserBottom(BrowserBottom bottom) {
        mBrowserBottom = bottom;
    }

    public void setMErrorPage(WebErrorPage errorPage) {
        mErrorPage = errorPage;
    }

    /**
     * Text without a scheme, such as "example.com", loads as http.
     */
    public void loadUrl(String url) {
        mWebView.loadUrl(UrlUtil.INSTANCE.checkAndFormatUrl(url));
    }

    /**
     * Hides the error page and loads the current page again.
     */
    public void reload() {
        if (mErrorPage != null) {
            mErrorPage.setVisibility(View.GONE);
        }
        mWebView.reload();
    }

    /**
     * Goes back in the page's history. False when there is nowhere to go back to, so the caller
     * closes the page.
     */
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void goNext() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }
}
