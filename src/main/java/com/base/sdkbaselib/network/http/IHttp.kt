/*
 * Public request API that Http implements. Blocking calls return a Response, while listener calls
 * return a Call and deliver the Response to the listener. get and post are shortcuts for request
 * with a fixed method.
 */
package com.base.sdkbaselib.network.http

import com.base.sdkbaselib.network.Response

interface IHttp {
    fun get(url: String, header: Map<String, String>?): Response
    fun get(url: String, header: Map<String, String>?, listener: ResponseListener): Call
    fun post(url: String, header: Map<String, String>?, params: Map<String, String>?): Response
    fun post(
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        listener: ResponseListener
    ): Call

    /**
     * params, postMediaType and postData are nullable, and Http passes them unchanged to the
     * installed IHttpClient.
     */
    fun request(
        method: String,
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        postMediaType: String?,
        postData: ByteArray?
    ): Response

    fun request(
        method: String,
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        postMediaType: String?,
        postData: ByteArray?,
        listener: ResponseListener
    ): Call

    /**
     * Returns the concrete Http so calls can chain.
     */
    fun setUserAgent(ua: String): Http

}
