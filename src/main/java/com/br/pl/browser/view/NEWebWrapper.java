package com.br.pl.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.br.pl.browser.SecActionRouter;
import com.br.pl.browser.UrlIconManager;
import com.br.pl.data.historyfav.HistoryDataManager;
import com.br.pl.download.DownloadManager;
import com.br.pl.utils.UrlUtil;

/**
 * Holds one page's web view and hands it the header, bottom bar and error page of its WebPageView:
 * the web view's progress, title and icon go to the header, a failed page to the error page, a
 * finished page to history, a full-screen video to VideoFsView, a download to DownloadManager and
 * jump:// links to SecActionRouter. The header's views are bound at the page's first show, before
 * its first load, so no callback comes before they are.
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
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("jump://")) {
                    SecActionRouter.getInstance().routeAction(getContext(), url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mErrorPage.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A failed page is not history.
                if (mErrorPage.getVisibility() != View.VISIBLE) {
                    HistoryDataManager.INSTANCE.addHistory(getContext(), view.getTitle(), url);
                }
            }

            // Called for main-frame failures only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mErrorPage.setErrorTip(description);
                mErrorPage.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mBrowserHeader.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mBrowserHeader.setTitle(title == null ? "" : title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                mWebView.mCurrentIcon = icon;
                mBrowserHeader.setFavIcon(new BitmapDrawable(getResources(), icon));
                UrlIconManager.INSTANCE.saveUrlIcon(view.getUrl(), icon);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                VideoFsView.Companion.show(getContext(), view, callback);
            }

            @Override
            public void onHideCustomView() {
                VideoFsView.Companion.hide();
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.startDownloadFileToDownloads(getContext(), url, contentDisposition, mimetype, contentLength);
            }
        });
        mWebView.addJavascriptInterface(new SecBridge(mWebView), "SecBridge");
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public XWebView getWebView() {
        return mWebView;
    }

    public void setBrowserHeader(BrowserHeader header) {
        mBrowserHeader = header;
    }

    public void setBrowserBottom(BrowserBottom bottom) {
        mBrowserBottom = bottom;
    }

    public void setErrorPage(WebErrorPage errorPage) {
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
