/*
 * Parses a response body, decoded as UTF-8 by string(), into a JSON object or array. A null body
 * or malformed JSON yields null.
 */
package com.base.sdkbaselib.network.ext

import com.base.sdkbaselib.network.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun Response.toJSON(): JSONObject? {
    // Inside apply, this is the decoded string, so the return leaves the whole function with the
    // parse result.
    this.string()?.apply {
        return try {
            JSONObject(this)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }
    return null
}

fun Response.toJSONArray(): JSONArray? {
    this.string()?.apply {
        return try {
            JSONArray(this)
        } catch (e: JSONException) {
            null
        }
    }
    return null
}
