/*
 * Adds a scheme to bare URLs and splits a query string into a map of decoded parameters, keeping a
 * url parameter intact as one value.
 */
package com.br.pl.utils

import com.br.pl.base.log.LogX
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

object UrlUtil {

    fun checkAndFormatUrl(url: String): String {
        // Any prefix "http", including "https", counts as already having a scheme.
        if (!url.startsWith("http")) {
            return "http://$url"
        }
        return url
    }

    @Throws(MalformedURLException::class)
    fun getUrlParams(url: String): Map<String, String>? {
        val map: MutableMap<String, String> =
            LinkedHashMap()
        // A malformed URL throws here, before the try; decoding errors inside are logged and the
        // partial map is returned.
        val u = URL(url)
        try {
            var query = u.query ?: return map
            // everything after a "url=" parameter (not "returnurl=") is taken as one decoded value
            val match = Regex("(^|&)url=").find(query)
            if (match != null) {
                val index = match.range.last - 3
                var realUrl = query.substring(index + 4)
                realUrl = URLDecoder.decode(realUrl, "UTF-8")
                map["url"] = realUrl
                query = query.substring(0, index)
            }
            if (query.isNotEmpty()) {
                for (param in query.split("&").toTypedArray()) {
                    val idx = param.indexOf("=")
                    // Skips parts with no "=", an empty key or an empty value, including the empty
                    // tail left above.
                    if (idx > 0 && idx < param.length - 1) {
                        val key = param.substring(0, idx)
                        val formatKey =
                            URLDecoder.decode(key, "UTF-8")
                        val value = param.substring(idx + 1)
                        val formatValue =
                            URLDecoder.decode(value, "UTF-8")
                        // A repeated key keeps its last value.
                        map[formatKey] = formatValue
                    }
                }
            }
        } catch (e: Exception) {
           LogX.e( "UrlUtils", e)
        }
        return map
    }
}
