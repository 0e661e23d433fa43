/*
 * Single entry point for requests that forwards every call to the IHttpClient installed by
 * changeClient. NetworkManager.init installs the default client, and changeHttpClient swaps it
 * later. Requests made before any client is installed block in checkInit. The get and post
 * shortcuts fix the method and pass null for the media type and raw body.
 */
package com.base.sdkbaselib.network.http

import android.content.Context
import android.util.Log
import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.dns.IDnsParser

object Http : IHttp {

    /**
     * Volatile so a request thread sees the flag set by the thread that ran changeClient.
     */
    @Volatile
    private var mIsInited = false
    private var mClient: IHttpClient? = null

    fun changeClient(context: Context, client: IHttpClient) {
        // The client is stored before the volatile flag is written, so a thread released from
        // checkInit finds mClient non-null.
        mClient = client
        mIsInited = true
        mClient!!.onChangeInit(context)
    }

    override fun get(url: String, header: Map<String, String>?): Response {
        return request("GET", url, header, null, null, null)
    }

    override fun get(
        url: String,
        header: Map<String, String>?,
        listener: ResponseListener
    ): Call {
        return request("GET", url, header, null, null, null, listener)
    }

    override fun post(
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?
    ): Response {
        return request("POST", url, header, params, null, null)
    }

    override fun post(
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        listener: ResponseListener
    ): Call {
        return request("POST", url, header, params, null, null, listener)
    }

    override fun request(
        method: String,
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        postMediaType: String?,
        postData: ByteArray?
    ): Response {
        checkInit()
        return mClient!!.request(method, url, header, params, postMediaType, postData)
    }

    override fun request(
        method: String,
        url: String,
        header: Map<String, String>?,
        params: Map<String, String>?,
        postMediaType: String?,
        postData: ByteArray?,
        listener: ResponseListener
    ): Call {
        checkInit()
        return mClient!!.request(
            method,
            url,
            header,
            params,
            postMediaType,
            postData,
            listener
        )
    }

    /**
     * Unlike request, this does not wait in checkInit, so it throws if no client is installed yet.
     */
    override fun setUserAgent(ua: String): Http {
        mClient!!.setUserAgent(ua)
        return this
    }

    fun setDnsParser(parser: IDnsParser) {
        mClient!!.setDnsParser(parser)
    }

    /**
     * Blocks the calling thread until changeClient sets the flag. Each round sleeps 5 ms and logs
     * an error while still unset. An interrupt is printed and the loop keeps waiting.
     */
    private fun checkInit() {
        if (!mIsInited) {
            while (!mIsInited) {
                try {
                    Thread.sleep(5)
                    if (!mIsInited)
                        Log.e("Http", "Http not inited...")
                    else
                        break
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
