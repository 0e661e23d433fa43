/*
 * Hands out one pre-built NEWebWrapper at most once, then builds a fresh wrapper for every later
 * request.
 */
package com.br.pl.browser.factory

import android.content.Context
import com.br.pl.browser.view.NEWebWrapper

object WebViewFactory {

    var preWebView : NEWebWrapper? = null

    fun preCreateWebview(ctx : Context) {
        preWebView = NEWebWrapper(ctx)
    }

    fun getWebViewWrapper(ctx : Context) : NEWebWrapper {
        // The pre-built wrapper is cleared on hand-out, so two callers never share it.
        if(preWebView != null) {
            val wrapper = preWebView!!
            preWebView = null
            return wrapper
        }else {
            return NEWebWrapper(ctx)
        }
    }

}
