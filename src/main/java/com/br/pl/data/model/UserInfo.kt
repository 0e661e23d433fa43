/*
 * Carries a user's id, phone and nickname, and maps them to and from a JSONObject under the keys
 * id, phone and nick_name, so output from toJSON reads back through fromJSON.
 */
package com.br.pl.data.model

import android.text.TextUtils
import org.json.JSONObject

data class UserInfo(val id: String) {
    var phone = ""
    var nickName = ""

    companion object {
        fun fromJSON(json: JSONObject): UserInfo {
            val userId = json.optString("id")
            val userInfo = UserInfo(userId)
            userInfo.phone = json.optString("phone")
            userInfo.nickName = json.optString("nick_name")
            return userInfo
        }
    }

    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("phone", phone)
        jsonObject.put("nick_name", nickName)
        return jsonObject
    }

    fun getDisplayNickName(): String {
        // An empty nickname falls back to the phone number.
        return if (TextUtils.isEmpty(nickName)) phone else nickName
    }

}
