/*
 * Requests ad entries for a space from the ad endpoint and reports the result through one callback
 * that carries a code, a message and the JSON data array.
 */
package com.br.pl.ad

import com.br.pl.data.network.SecApi
import com.br.pl.data.network.SecHttp
import com.br.pl.data.network.toSecJSON
import org.json.JSONArray

object AdFetcher {

    /**
     * The listener gets a local negative code on failure: -1000 if the request fails, -1001 if the
     * body isn't JSON, -1003 if there is no "data" array.
     */
    fun fetchAd(spaceId: String, num :Int = 1,listener: ((code: Int, msg: String, data: JSONArray?) -> Unit)) {
        // For example, spaceId "a1" with the default num gives a URL ending in &sid=a1&num=1.
        val url = SecApi.getAd() + "&sid=" + spaceId + "&num=$num"
        SecHttp.getSim(url,null) {
            if (it.isSuccess()) {
                val json = it.toSecJSON()
                if (json == null) {
                    listener.invoke(-1001, "data error", null)
                } else {
                    val code = json.optInt("code")
                    val msg = json.optString("msg")
                    val dataArray = json.optJSONArray("data")
                    if (dataArray == null) {
                        listener.invoke(-1003, "data error", dataArray)
                    } else {
                        // Otherwise the server's code and msg are passed through without any check
                        // on their values.
                        listener.invoke(code, msg, dataArray)
                    }
                }
            } else {
                listener.invoke(-1000, "network error", null)
            }
        }
    }
}
