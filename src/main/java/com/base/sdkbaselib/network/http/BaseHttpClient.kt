/*
 * Shared base for HTTP clients. It keeps the DNS parser and user agent set through the chaining
 * setters, and the context that Http.changeClient passes through onChangeInit. Subclasses supply
 * both request methods.
 */
package com.base.sdkbaselib.network.http

import android.content.Context
import com.base.sdkbaselib.network.dns.IDnsParser
import java.lang.ref.WeakReference

abstract class BaseHttpClient : IHttpClient {

    var mDnsParser: IDnsParser? = null // Dns parse

    private var mContextRef: WeakReference<Context>? = null // Context
    var mUserAgent: String = "" // UserAgent

    override fun onChangeInit(context: Context) {
        mContextRef = WeakReference(context)
    }

    override fun setUserAgent(ua: String): IHttpClient {
        mUserAgent = ua
        return this
    }

    override fun setDnsParser(parser: IDnsParser): IHttpClient {
        mDnsParser = parser
        return this
    }

    fun getUserAgent(): String {
        // An empty user agent falls back to HttpConfig.DEFAULT_UA.
        return if (mUserAgent == "") HttpConfig.DEFAULT_UA else mUserAgent
    }
}
