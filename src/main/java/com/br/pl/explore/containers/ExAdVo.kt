/*
 * View object for an ad slot, built by fromJSON from the base fields plus space_id, which is empty
 * when the key is absent.
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo

import org.json.JSONObject

class ExAdVo : BaseExploreVo() {

    var spaceId = ""

    companion object {
        fun fromJSON(jo: JSONObject): ExAdVo {
            val vo = ExAdVo()
            vo.initBaseWithJSON(jo)
            vo.spaceId = jo.optString("space_id")
            return vo
        }
    }
}
