/*
 * Base item for an explore list row, whose type picks the view container used to show it.
 */
package com.br.pl.explore

import org.json.JSONObject

open class BaseExploreVo(var type: Int = 0) {

    fun initBaseWithJSON(jo: JSONObject) {
        //nothing
    }

}
