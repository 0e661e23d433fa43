/*
 * Wraps the Http delegate so that asynchronous GET and POST requests carry an Authorization bearer
 * header, common app and device query parameters, a timestamp and an MD5 sign built from the URL
 * and body parameters plus a salt from SecApi. A request runs through addCommomnParam,
 * setUpHeaderAndUrlParam, appendSignToUrl and getSign, then goes to the delegate, and the returned
 * SecCall keeps the delegate's Call for cancelling. The token lives in tokenInfo: saveToken and
 * keepToken set it, clearToken wipes it, and restoreToken reloads it from shared preferences. The
 * synchronous request methods and setUserAgent go straight to the delegate without signing.
 */
package com.br.pl.data.network

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.http.Call
import com.base.sdkbaselib.network.http.Http
import com.base.sdkbaselib.network.http.IHttp
import com.base.sdkbaselib.network.http.ResponseListener
import com.br.pl.PApp
import com.br.pl.base.log.LogX
import com.br.pl.utils.DeviceUtils
import com.br.pl.utils.MD5Util
import org.json.JSONObject
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

object SecHttp : IHttp {
    /**
     * Lambda form of the signed get; the returned Call is discarded, so a request started here
     * cannot be cancelled.
     */
    fun getSim(sUrl: String, header: Map<String, String>?, listener: (Response) -> Unit) {
        get(sUrl, header, object : ResponseListener {
            override fun onResponse(response: Response) {
                listener.invoke(response)
            }
        })
    }

    private val delegate =  Http
    override fun get(sUrl: String, header: Map<String, String>?, listener: ResponseListener): Call {
        var u = sUrl
        // Common parameters are added before signing, so they are parsed back out of the URL and
        // covered by the sign.
        u = addCommomnParam(u)
        val requestHeader: HashMap<String, String> = HashMap()
        val secCall = SecCall()
        val url: String = setUpHeaderAndUrlParam(requestHeader, header, null, u)
        LogX.w("getting", url)
        // Forwards each response unchanged to the caller's listener.
        val redirect = object : ResponseListener {
            override fun onResponse(response: Response) {
                listener.onResponse(response)
            }
        }
        // The delegate Call is attached after SecCall is created, so cancelling the returned
        // SecCall reaches it.
        secCall.currentCall = delegate.get(url, requestHeader, redirect)
        return secCall
    }

    private fun addCommomnParam(sUrl: String): String {
        var u = sUrl
        // Only the first parameter chooses between ? and &; the later ones always use & because a
        // query string then exists. For example, "/api" becomes "/api?vc=…&vn=…".
        u = if (u.contains("?")) {
            "$u&vc=" + PApp.appVerCode
        } else {
            "$u?vc=" + PApp.appVerCode
        }
        u = "$u&vn=" + PApp.appVerName
        u = "$u&pvc=1000"
        u = "$u&pvn=1.0"
        u += "&ch=${PApp.channel}"
        u += "&devtype=android"
        u += "&mid=${DeviceUtils.getDeviceId(PApp.instance)}"
        u += "&apv=1"
        u += "&adxid=${PApp.adxId}"
        u += "&av=1"
        // The random value makes every URL differ, and since it is parsed into the sign map it
        // also changes every sign.
        u += "&rnd=${Math.random()}"
        return u
    }

    override fun post(url: String, header: Map<String, String>?, params: Map<String, String>?, listener: ResponseListener): Call {
        val requestHeader: HashMap<String, String> = HashMap()
        val secCall = SecCall()
        // Body params are merged into the sign map but are not added to the URL; the delegate
        // still sends them as the body.
        val pstUrl = setUpHeaderAndUrlParam(requestHeader, header, params, addCommomnParam(url))
        LogX.e("postting", pstUrl)
        secCall.currentCall = delegate.post(pstUrl, requestHeader, params, listener)
        return secCall
    }

    private fun setUpHeaderAndUrlParam(header: HashMap<String, String>, originHeader: Map<String, String>?, params: Map<String, String>?, url: String): String {
        if (originHeader != null) {
            header.putAll(originHeader)
        }
        var token = ""
        // With no stored token, or while exchangingToken is set, the header is "Bearer " followed
        // by an empty token.
        if (tokenInfo != null && !exchangingToken.get()) {
            token = tokenInfo!!.token
        }
        header["Authorization"] = "Bearer $token"
        val paramsFromUrl = parseParamsFromUrl(url)
        // A body param overwrites a URL param with the same key in the sign map.
        params?.let { paramsFromUrl.putAll(it) }
        // The timestamp is in seconds, and the same value is both signed and appended to the URL.
        paramsFromUrl["timestamp"] = "${System.currentTimeMillis() / 1000}"
        return appendSignToUrl(url, paramsFromUrl)
    }

    private fun appendSignToUrl(url: String, signParamMap: Map<String, String>): String {
        // The only caller sets timestamp just before this call, so the empty fallback only logs.
        val timeStamp = signParamMap["timestamp"] ?: "".also { LogX.e("时间戳不正确...") }
        var bUrl = url
        bUrl = if (!bUrl.contains("?")) {
            "$bUrl?sign=${getSign(signParamMap)}&timestamp=$timeStamp"
        } else {
            "$bUrl&sign=${getSign(signParamMap)}&timestamp=$timeStamp"
        }
        return bUrl
    }

    // Sign = md5 of all params sorted by key (key + value concatenated) followed by the salt
    private fun getSign(params: Map<String, String>): String {
        // TreeMap sorts keys in natural String order, so {vc=5, ch=x, av=1} yields "av1chxvc5"
        // before the salt is appended.
        val treeMap = TreeMap<String, String?>(params)
        val entSet: Set<MutableMap.MutableEntry<String, String?>> = treeMap.entries
        val sb = StringBuilder()
        for ((key, value) in entSet) {
            sb.append(key)
            sb.append("")
            sb.append(value ?: "")
        }
        sb.append(SecApi.getSalt())
        return MD5Util.md5LowerCase(sb.toString())
    }

    /**
     * cancel returns true whenever a delegate Call is attached, whatever that Call's own cancel
     * returns.
     */
    private class SecCall : Call {
        var currentCall: Call? = null

        override fun cancel(): Boolean {
            if (currentCall != null) {
                currentCall!!.cancel()
                return true
            }
            return false
        }
    }

    /**
     * The current token, shared by every signed request. It stays null until restoreToken or
     * saveToken sets it, and clearToken resets it.
     */
    private var tokenInfo: TokenInfo? = null

    /**
     * Holds the raw token and its expiry in epoch milliseconds; the fields are volatile so that
     * writes are visible across threads.
     */
    private class TokenInfo {
        @Volatile
        var token: String = ""
        @Volatile
        var expireTs: Long = 0

        override fun toString(): String {
            return "TokenInfo{" +
                    "token='***'" +
                    ", expireTs=" + expireTs +
                    '}'.toString() + System.currentTimeMillis()
        }
    }

    // Reads the "exp" claim from the JWT payload (second dot-separated part)
    private fun parseToken(tokenStr: String?): TokenInfo? {
        if (tokenStr != null) {
            // With fewer than two dot segments, the code falls through to the failure log and
            // returns null.
            val txts = tokenStr.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (txts.size > 1) {
                try {
                    val encodeTxt = txts[1]
                    val decodeTxt =
                        String(Base64.decode(encodeTxt.toByteArray(), Base64.URL_SAFE))
                    val payload = JSONObject(decodeTxt)
                    // exp is read in seconds and stored in milliseconds, so 100 becomes 100000.
                    val exp = payload.getLong("exp") * 1000
                    val tokenInfo = TokenInfo()
                    tokenInfo.token = tokenStr
                    tokenInfo.expireTs = exp
                    return tokenInfo
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        LogX.e("解析token 失败...")
        return null
    }

    fun saveToken(tokenStr: String) {
        val parseToken = parseToken(tokenStr)
        LogX.e(parseToken)
        // A token that fails to parse or has already expired is ignored, and any current token is
        // kept.
        if (parseToken != null && parseToken.expireTs > System.currentTimeMillis()) {
            keepToken(parseToken)
        }
    }

    /**
     * Writing an empty token makes a later restoreToken leave tokenInfo null.
     */
    fun clearToken() {
        PApp.instance.getSharedPreferences("tttk", Context.MODE_PRIVATE)
            .edit().apply {
                putString("t", "")
                putLong("ex", 0L)
                apply()
            }
        tokenInfo = null
    }

    private val exchangingToken = AtomicBoolean()
    /**
     * Persists the token under the same keys that restoreToken reads, then makes it current.
     */
    private fun keepToken(token: TokenInfo?) {
        if (token == null) return
        PApp.instance.getSharedPreferences("tttk", Context.MODE_PRIVATE)
            .edit().apply {
                putString("t", token.token)
                putLong("ex", token.expireTs)
                apply()
            }
        tokenInfo = token
    }

    fun restoreToken() {
        val sp = PApp.instance.getSharedPreferences("tttk", Context.MODE_PRIVATE)
        val tokenStr = sp.getString("t", "") ?: ""
        val expireTs = sp.getLong("ex", 0L)
        // Only an empty string is rejected here; expireTs is restored as stored and is not
        // checked.
        if (!TextUtils.isEmpty(tokenStr)) {
            tokenInfo = TokenInfo()
            tokenInfo!!.token = tokenStr
            tokenInfo!!.expireTs = expireTs
        }
    }

    /**
     * Parses the text after the first "?" into pairs, so "a?x=1&y&z=" gives x=1, y="" and z="". A
     * value that contains "=" keeps only the part before its second "=", a repeated key keeps the
     * last value, and nothing is URL-decoded.
     */
    private fun parseParamsFromUrl(url: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (url.contains("?")) {
            val parts = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size > 1) {
                val pairs = parts[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (s in pairs) {
                    if (s.contains("=")) {
                        val keyValueRay = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val key = keyValueRay[0]
                        var value = ""
                        if (keyValueRay.size > 1) {
                            value = keyValueRay[1]
                        }
                        params[key] = value
                    } else {
                        params[s] = ""
                    }
                }
            }
        }
        return params
    }

    /**
     * Synchronous calls go to the delegate with no common params, token or sign.
     */
    override fun get(url: String, header: Map<String, String>?): Response {
        return delegate.get(url, header)
    }

    override fun post(url: String, header: Map<String, String>?, params: Map<String, String>?): Response {
        return delegate.post(url, header, params)
    }

    override fun request(method: String, url: String, header: Map<String, String>?, params: Map<String, String>?, postMediaType: String?, postData: ByteArray?): Response {
        return delegate.request(method, url, header, params, postMediaType, postData)
    }

    override fun request(method: String, url: String, header: Map<String, String>?, params: Map<String, String>?, postMediaType: String?, postData: ByteArray?, listener: ResponseListener): Call {
        return delegate.request(method, url, header, params, postMediaType, postData, listener)
    }

    /**
     * Returns the delegate itself rather than SecHttp, so calls chained on the result are not
     * signed.
     */
    override fun setUserAgent(ua: String): Http {
        return delegate.setUserAgent(ua)
    }
}
