/*
 * Carries the result of one request: a result code from the ErrorCode constants, a message, the
 * raw body bytes, the HTTP status and the response headers. string() and the JSON extensions
 * decode the body on demand.
 */
package com.base.sdkbaselib.network

import com.base.sdkbaselib.network.consts.SUCCESS
import com.base.sdkbaselib.network.consts.SUCCESS_EMPTY_DATA
import java.nio.charset.Charset
import java.util.LinkedHashMap

data class Response(var code: Int) {
    var msg: String = ""
    /**
     * Stays null when there is no body, so string() and the JSON helpers then return null.
     */
    var data: ByteArray? = null //for String: toString ByteArray(bytes, "utf8")
    private var isSuccess = false
    var originResponseCode: Int = -1
    var responseHeader: LinkedHashMap<String, String> = LinkedHashMap()

    fun setSuccess(success: Boolean) {
        this.isSuccess = success
    }

    fun isSuccess(): Boolean {
        // True only for code 0 (SUCCESS) or 1 (SUCCESS_EMPTY_DATA). For example, code -20002
        // (ERROR_TIMEOUT) gives false.
        return code == SUCCESS || code == SUCCESS_EMPTY_DATA
    }

    fun string(): String? {
        if (data != null) {
            return String(this.data!!, Charset.forName("utf8"))
        }
        return null
    }

    /**
     * Equality compares only code, msg and the body bytes, ignoring originResponseCode and
     * headers. hashCode mixes the same three fields, so equal responses hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Response

        if (code != other.code) return false
        if (msg != other.msg) return false
        // contentEquals compares the byte contents, and two null bodies count as equal.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + msg.hashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Decodes with the platform default charset, whereas string() always uses UTF-8.
        val dataString = if (data != null) String(data!!) else "null"
        return "isSuccess:" + isSuccess() +
                ",code:" + code +
                ",httpCode:" + originResponseCode +
                ",errMsg:" + msg +
                "\nresponseHeader:" + responseHeader +
                "\n===data===\n" + dataString
    }
}
