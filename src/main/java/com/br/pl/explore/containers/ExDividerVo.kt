/*
 * View object for a divider, filled by fromJSON from the base fields plus color and height; absent
 * keys leave an empty color and zero height.
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo

import org.json.JSONObject

class ExDividerVo : BaseExploreVo() {

    var height = 0 //高度，单位dp
    var color = ""

    companion object {
        fun fromJSON(jo: JSONObject): ExDividerVo {
            val vo = ExDividerVo()
            vo.initBaseWithJSON(jo)
            vo.color = jo.optString("color")
            vo.height = jo.optInt("height")
            return vo
        }
    }
}
