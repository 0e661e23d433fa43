/*
 * Sends HTTP requests through one lazily built OkHttp client, either blocking the caller or
 * through a ResponseListener callback, and turns every reply or failure into the library's
 * Response. Both request overloads build the OkHttp request the same way: they set the User-Agent,
 * add an optional form or raw body, and then add the caller's headers. The singleton is also the
 * client's DNS resolver, so each host lookup first asks mDnsParser. TLS connections use a socket
 * factory whose trust checks go to the platform's default certificate store.
 */
package com.base.sdkbaselib.network.http.def

import android.annotation.SuppressLint
import android.content.Context

import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.consts.ERROR_REQUEST
import com.base.sdkbaselib.network.consts.SUCCESS
import com.base.sdkbaselib.network.consts.SUCCESS_EMPTY_DATA
import com.base.sdkbaselib.network.http.BaseHttpClient
import com.base.sdkbaselib.network.http.HttpConfig
import com.base.sdkbaselib.network.http.ResponseListener

import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * 默认基于OkHttp的HTTP客户端，同时作为其DNS解析器
 */
object DefaultHttp : BaseHttpClient(), Dns {
    /**
     * Built on first access, and the init block forces that access when the object is first used.
     * Timeouts are in milliseconds. Passing this@DefaultHttp as Dns sends every host lookup
     * through lookup below.
     */
    val mOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(HttpConfig.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .dns(this@DefaultHttp)
                .also { builder ->
                    // use the platform's default certificate trust
                    val factory = createSSLSocketFactory()
                    // The factory is null when TLS context setup threw. OkHttp then keeps its own
                    // default socket factory.
                    if (factory != null) {
                        //使用系统默认的证书校验
                        builder.sslSocketFactory(factory, SystemTrustManager())
                    }
                }.build()
    }

    init {
        // The dispatcher's maxRequests limits concurrent enqueue calls only. Blocking execute
        // calls are not counted against it.
        mOkHttpClient.dispatcher().maxRequests = HttpConfig.MAX_REQUEST_COUNT
    }

    private fun setUpErrorResponse(e: Throwable): Response {
        // ERROR_REQUEST is the same code a non-2xx reply gets, so callers can tell the two apart only
        // by msg or originResponseCode.
        val response = Response(ERROR_REQUEST)
        response.msg = e.toString()
        return response
    }

    @Throws(IOException::class)
    private fun setUpResponse(okResponse: okhttp3.Response): Response {
        // Resulting codes: SUCCESS for a 2xx reply with a body, SUCCESS_EMPTY_DATA for a 2xx reply
        // without one, ERROR_REQUEST for any other status.
        val response = Response(SUCCESS)
        // The raw HTTP status is kept for every reply. For example, a 404 stores 404 here while
        // code becomes ERROR_REQUEST.
        response.originResponseCode = okResponse.code()
        if (okResponse.isSuccessful) {
            // bytes() reads the whole body into memory and closes it. It can throw IOException,
            // which both callers turn into an error response.
            val data = okResponse.body()?.bytes()
            response.code = SUCCESS
            if (data != null && data.isNotEmpty()) {
                response.data = data
            } else {
                // A 204 reply, or a 200 reply with a zero-length body, ends here as
                // SUCCESS_EMPTY_DATA.
                response.code = SUCCESS_EMPTY_DATA
            }
        } else {
            response.code = ERROR_REQUEST
            response.msg = okResponse.message()
            response.originResponseCode = okResponse.code()
            // The body is not read, but closing it frees the connection for the pool.
            okResponse.body()?.close()
        }
        // Headers are copied for success and error replies alike. A repeated name keeps only its
        // last value, so two Set-Cookie lines leave just the second one.
        val headers = okResponse.headers()
        if (headers != null) {
            for (i in 0 until headers.size()) {
                response.responseHeader[headers.name(i)] = headers.value(i)
            }
        }
        return response
    }

    override fun request(
            method: String, url: String, header: Map<String, String>?,
            params: Map<String, String>?, postMediaType: String?, postData: ByteArray?
    ): Response {
        // The User-Agent comes from getUserAgent in the base class.
        val okRequest = Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
        // Params become a form body only for POST and PUT. For GET, DELETE or any other method
        // they are dropped and not added to the URL, and the method stays GET unless a raw body
        // follows.
        if (("POST" == method || "PUT" == method) && params != null) {
            val builder = FormBody.Builder()
            for ((key, value) in params) {
                builder.add(key, value)
            }
            okRequest.method(method, builder.build())
        }
        if (postMediaType != null && postData != null) {
            // Raw data replaces any form body; it goes as PUT when PUT was asked for, else as POST.
            okRequest.method(if ("PUT" == method) method else "POST", RequestBody.create(MediaType.parse(postMediaType), postData))
        }
        // addHeader appends rather than replaces. A caller-supplied User-Agent is therefore sent
        // alongside the default one, not instead of it.
        if (header != null) {
            for ((key, value) in header) {
                okRequest.addHeader(key, value)
            }
        }
        val request = okRequest.build()
        val call = mOkHttpClient.newCall(request)
        // Blocks the calling thread until the reply arrives; any failure becomes an ERROR_REQUEST
        // response instead of an exception.
        return try {
            // execute() can throw IOException on network failure or on cancel. The catch also
            // turns any runtime error into a response.
            setUpResponse(call.execute())
        } catch (e: Throwable) {
            setUpErrorResponse(e)
        }
    }

    override fun request(
            method: String, url: String, header: Map<String, String>?,
            params: Map<String, String>?, postMediaType: String?, postData: ByteArray?, listener: ResponseListener
    ): com.base.sdkbaselib.network.http.Call {
        // This builds the request exactly as the blocking overload does, so a change to either one
        // has to be made in both.
        val okRequest = Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
        if (("POST" == method || "PUT" == method) && params != null) {
            val builder = FormBody.Builder()
            for ((key, value) in params) {
                builder.add(key, value)
            }
            okRequest.method(method, builder.build())
        }
        if (postMediaType != null && postData != null) {
            okRequest.method(if ("PUT" == method) method else "POST", RequestBody.create(MediaType.parse(postMediaType), postData))
        }
        if (header != null) {
            for ((key, value) in header) {
                okRequest.addHeader(key, value)
            }
        }
        val request = okRequest.build()
        val call = mOkHttpClient.newCall(request)
        // OkHttp runs these callbacks on its dispatcher threads, so listener.onResponse is never
        // called on the Android main thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onResponse(setUpErrorResponse(e))
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // A body that fails while it is read is answered as a failure, as onFailure does.
                listener.onResponse(try {
                    setUpResponse(response)
                } catch (e: IOException) {
                    setUpErrorResponse(e)
                })
            }
        })
        // The returned handle lets the caller cancel the queued or running call. A canceled call
        // reaches onFailure with an IOException.
        return DefaultCall(call)
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // A parser answer containing a dot goes to getAllByName, which parses a numeric literal
        // directly. A dotted hostname would itself be resolved, and its UnknownHostException
        // propagates. A blank or dotless answer falls back to system DNS.
        return if (mDnsParser != null) {
            // 自定义解析结果含"."时视为IP，否则回退系统DNS
            mDnsParser!!.lookup(hostname).takeUnless { it.isBlank() || !it.contains(".") }
                    ?.let { InetAddress.getAllByName(it) }
                    ?.asList()
                    ?: Dns.SYSTEM.lookup(hostname)
        } else Dns.SYSTEM.lookup(hostname)
    }

    @SuppressLint("TrulyRandom")
    private fun createSSLSocketFactory(): SSLSocketFactory? {
        // Any exception during context setup leaves this null, and the client builder then skips
        // the custom factory.
        var ssfFactory: SSLSocketFactory? = null
        try {
            val sc = SSLContext.getInstance("TLS")
            // Only the trust manager is supplied. The null key manager means no client certificate
            // is presented.
            sc.init(null, arrayOf<TrustManager>(SystemTrustManager()), SecureRandom())
            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
        }
        return ssfFactory
    }

    /**
     * Nothing here depends on the Context.
     */
    override fun onChangeInit(context: Context) {}

    /**
     * cancel reports true even when the call had already finished, so the result does not say
     * whether anything was stopped.
     */
    class DefaultCall(private val okCall: Call) : com.base.sdkbaselib.network.http.Call {
        override fun cancel(): Boolean {
            okCall.cancel()
            return true
        }
    }

    // 委托系统默认证书校验的TrustManager
    internal class SystemTrustManager : X509TrustManager {
        /**
         * The delegate is resolved once per instance from a factory initialised with a null
         * KeyStore, which selects the platform's installed CAs. first() throws
         * NoSuchElementException if the factory offers no X509TrustManager. The builder and
         * createSSLSocketFactory each create their own instance.
         */
        private val delegate: X509TrustManager = run {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
            // A CertificateException from the delegate propagates and aborts the TLS handshake.
            delegate.checkServerTrusted(chain, authType)
        }

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
            delegate.checkClientTrusted(chain, authType)
        }
    }


    private class TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return true
        }
    }
}
