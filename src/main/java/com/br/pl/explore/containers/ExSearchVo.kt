/*
 * Parses a search-input explore container from JSON: the shared base fields first, then the
 * keyword under "data".
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo
import com.br.pl.explore.CONTAINER_TYPE_SEARCH_INPUT
import org.json.JSONObject

class ExSearchVo : BaseExploreVo(CONTAINER_TYPE_SEARCH_INPUT) {

    var kw: String = ""

    companion object {
        fun fromJSON(jo: JSONObject): ExSearchVo {
            val vo = ExSearchVo()
            vo.initBaseWithJSON(jo)
            // optString gives an empty string for a missing "kw", so only a missing or non-object
            // "data" throws.
            vo.kw = jo.optJSONObject("data")?.optString("kw") ?: throw NullPointerException()
            return vo
        }
    }
}
