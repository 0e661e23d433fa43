/*
 * Holds a section item's title, icon and url, and converts it to and from a JSONObject with those
 * three keys.
 */
package com.br.pl.explore

import org.json.JSONException
import org.json.JSONObject

class SectionItemVo {

    var title = ""
    var icon = ""
    var url = ""

    companion object {
        /**
         * Uses optString, so a missing key does not throw.
         */
        fun fromJSON(jo: JSONObject) : SectionItemVo {
            val vo = SectionItemVo()
            vo.title = jo.optString("title")
            vo.icon = jo.optString("icon")
            vo.url = jo.optString("url")
            return vo
        }
    }

    @Throws(JSONException::class)
    fun toJSON() : JSONObject {
        val jo = JSONObject()
        jo.put("title", title)
        jo.put("icon", icon)
        jo.put("url", url)
        return jo
    }
}
