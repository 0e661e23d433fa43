/*
 * Holds the data for one SectionWrapper: a header with title, title2 and icon, plus a list of
 * SectionItemVo. It converts this to and from JSON, with the items kept in a "list" array.
 */
package com.br.pl.explore

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SectionWrapperVo {

    var title = ""
    var icon = ""
    var title2 = ""
    var list = ArrayList<SectionItemVo>()

    companion object {
        @Throws(JSONException::class)
        fun fromJSON(jo: JSONObject) : SectionWrapperVo {
            val vo = SectionWrapperVo()
            vo.title = jo.optString("title")
            vo.icon = jo.optString("icon")
            vo.title2 = jo.optString("title2")
            // A missing list key leaves the list empty; an array element that is not an object
            // makes getJSONObject throw JSONException.
            val list = jo.optJSONArray("list")
            if (null != list) {
                for (i in 0 until list.length()) {
                    val item = list.getJSONObject(i)
                    vo.list.add(SectionItemVo.fromJSON(item))
                }
            }
            return vo
        }
    }

    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
        val jo = JSONObject()
        jo.put("title", title)
        jo.put("icon", icon)
        jo.put("title2", title2)
        val jarr = JSONArray()
        for (vo in list) {
            jarr.put(vo.toJSON())
        }
        // The list key is always written, as an empty array when there are no items.
        jo.put("list", jarr)
        return jo
    }

}
