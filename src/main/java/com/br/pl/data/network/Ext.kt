/*
 * Reads a Response body via string() and returns it either raw or parsed into a JSONObject; a null
 * body or malformed JSON yields null.
 */
package com.br.pl.data.network

import com.base.sdkbaselib.network.Response
import org.json.JSONException
import org.json.JSONObject

fun Response.toSecJSON(): JSONObject? {
    this.string()?.also {
        try {
            return JSONObject(it)
        } catch (throwable: JSONException) {
            throwable.printStackTrace()
        }
    }
    return null
}

fun Response.toSecString(): String? {
    this.string()?.also {
        return it
    }
    return null
}
