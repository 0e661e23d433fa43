/*
 * Builds the menu-icons view object from JSON: a header title and icon, plus an ordered list of
 * items, each with a title, url, icon and pkg. Missing string keys become empty strings through
 * optString, and the container reads an empty string as "no header" or "no package".
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo
import com.br.pl.explore.CONTAINER_TYPE_MENU_ICONS
import org.json.JSONException
import org.json.JSONObject

class ExMenuIconsVo : BaseExploreVo(CONTAINER_TYPE_MENU_ICONS) {
    var list = arrayListOf<ItemVo>()
    var title = ""
    var icon = ""

    /**
     * Only title is in the primary constructor, so data-class equality, hashCode and toString use
     * the title alone.
     */
    data class ItemVo(val title: String) {
        var url = ""
        var icon = ""
        var pkg = ""
        companion object {
            fun fromJSON(jo: JSONObject): ItemVo {
                val item = ItemVo(jo.optString("title"))
                item.url = jo.optString("url")
                item.icon = jo.optString("icon")
                item.pkg = jo.optString("pkg")
                return item
            }
        }
    }


    companion object {
        @Throws(JSONException::class)
        fun fromJSON(jo: JSONObject): ExMenuIconsVo {
            val vo = ExMenuIconsVo()
            vo.initBaseWithJSON(jo)
            // A missing or non-array "list" gives null here, and the list stays empty.
            val listArray = jo.optJSONArray("list")
            vo.title = jo.optString("title")
            vo.icon = jo.optString("icon")
            listArray?.let {
                for (index in 0 until it.length()) {
                    // getJSONObject throws JSONException if an element is not an object, which is
                    // why fromJSON declares it.
                    vo.list.add(ItemVo.fromJSON(it.getJSONObject(index)))
                }
            }
            return vo
        }
    }
}
