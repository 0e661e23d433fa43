/*
 * Parses the JSON for a recommended-sites block into a title, an icon and a list of ItemVo
 * entries. The base fields are filled first, then this block's own fields. optString gives an
 * empty string for a missing key, so none of the string fields end up null.
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo
import com.br.pl.explore.CONTAINER_TYPE_RECOMMEND_SITE

import org.json.JSONObject

/**
 * CONTAINER_TYPE_RECOMMEND_SITE is passed to BaseExploreVo. The list stays empty when the JSON has none.
 */
class ExRecommendSiteVo : BaseExploreVo(CONTAINER_TYPE_RECOMMEND_SITE) {

    var list = arrayListOf<ItemVo>()

    var title = ""
    var icon = ""

    /**
     * Only title is a constructor property, so the data-class equals, hashCode and copy ignore
     * url, host and icon.
     */
    data class ItemVo(val title: String) {

        var url = ""
        var host = ""
        var icon = ""

        companion object {
            fun fromJSON(jo: JSONObject): ItemVo {
                val vo = jo.optString("title").run(::ItemVo)
                vo.url = jo.optString("url")
                vo.host = jo.optString("host")
                vo.icon = jo.optString("icon")
                return vo
            }

        }
    }

    companion object {
        fun fromJSON(jo: JSONObject): ExRecommendSiteVo {
            val vo = ExRecommendSiteVo()
            // Base fields are read from the same object before this class's own keys.
            vo.initBaseWithJSON(jo)

            vo.title = jo.optString("title")
            vo.icon = jo.optString("icon")

            jo.optJSONArray("list")?.also {
                for (i in 0 until it.length()) {
                    // getJSONObject throws JSONException when an element is not an object, and
                    // that aborts the whole parse.
                    vo.list.add(ItemVo.fromJSON(it.getJSONObject(i)))
                }
            }

            return vo
        }
    }

}
