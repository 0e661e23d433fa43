/*
 * Pluggable transport behind Http. Http forwards each request unchanged to the installed
 * implementation, and calls onChangeInit with a context when installing it.
 */
package com.base.sdkbaselib.network.http

import android.content.Context
import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.dns.IDnsParser

interface IHttpClient {

    /**
     * Listener form: the result is delivered to listener, and the returned Call can cancel the
     * request.
     */
    fun request(
        method: String,
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        postMediaType: String?,
        postData: ByteArray?,
        listener: ResponseListener
    ): Call

    fun request(
        method: String,
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        postMediaType: String?,
        postData: ByteArray?
    ): Response


    /**
     * is called when http is changed.
     */
    fun onChangeInit(context: Context)


    /**
     * Both setters return the client so calls can chain.
     */
    fun setUserAgent(ua: String): IHttpClient

    fun setDnsParser(parser: IDnsParser): IHttpClient

}
