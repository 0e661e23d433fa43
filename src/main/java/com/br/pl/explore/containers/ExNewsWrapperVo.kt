/*
 * View object for the news wrapper block, with type code 1004. fromJSON fills only the base
 * fields.
 */
package com.br.pl.explore.containers

import com.br.pl.explore.BaseExploreVo
import org.json.JSONObject

class ExNewsWrapperVo : BaseExploreVo(1004) {

    companion object {
        fun fromJSON(jo: JSONObject): ExNewsWrapperVo {
            val vo = ExNewsWrapperVo()
            vo.initBaseWithJSON(jo)
            return vo
        }
    }
}
