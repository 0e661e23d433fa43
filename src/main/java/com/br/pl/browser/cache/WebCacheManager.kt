package com.br.pl.browser.cache

import android.content.Context
import android.webkit.WebSettings

/**
 * Web view start-up, run once from PApp on a worker thread.
 */
object WebCacheManager {

    /**
     * Loads the web view engine ahead of the first page, without creating a WebView (that is for
     * the UI thread only): asking for the default user agent is enough to load it.
     */
    fun init(context: Context) {
        WebSettings.getDefaultUserAgent(context)
    }
}
