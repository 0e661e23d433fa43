/*
 * View object for the hot-words section: fromJSON reads the base fields, then turns each object in
 * the optional list array into an ItemVo. Each item takes its title from kw and its optional url
 * and icon from their own keys.
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo
import com.br.pl.explore.CONTAINER_TYPE_HOT_WORDS

import org.json.JSONException
import org.json.JSONObject

class ExHotWordVo : BaseExploreVo(CONTAINER_TYPE_HOT_WORDS) {

    var list = ArrayList<ItemVo>()

    data class ItemVo(val title: String) {

        var url: String = ""
        var icon: String = ""

        companion object {
            fun fromJSON(jo: JSONObject): ItemVo {
                val vo = ItemVo(jo.optString("kw"))
                vo.url = jo.optString("url")
                vo.icon = jo.optString("icon")
                return vo
            }
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJSON(jo: JSONObject): ExHotWordVo {
            val vo = ExHotWordVo()
            vo.initBaseWithJSON(jo)

            // A missing list key leaves the list empty, and an element that is not an object makes
            // getJSONObject throw JSONException.
            val array = jo.optJSONArray("list")
            if (array != null) {
                for (index in 0..array.length() - 1) {
                    vo.list.add(ItemVo.fromJSON(array.getJSONObject(index)))
                }
            }
            return vo
        }
    }
}
