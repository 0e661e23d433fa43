/*
 * Maps numeric row types to view containers and parses JSON rows into typed items. Both functions
 * switch on the same constants, so a new row type needs a branch in each. createContainer uses a
 * default container for unknown types and calls init on every container before returning it.
 */
package com.br.pl.explore

import android.content.Context
import com.br.pl.base.log.LogX
import com.br.pl.explore.containers.BaseExploreContainer
import com.br.pl.explore.containers.DefaultExploreContainer
import com.br.pl.explore.containers.ExAdContainer
import com.br.pl.explore.containers.ExAdVo
import com.br.pl.explore.containers.ExDividerContainer
import com.br.pl.explore.containers.ExDividerVo
import com.br.pl.explore.containers.ExHotWordVo
import com.br.pl.explore.containers.ExHotWordsContainer
import com.br.pl.explore.containers.ExMenuIconContainer
import com.br.pl.explore.containers.ExMenuIconsVo
import com.br.pl.explore.containers.ExNewsWrapperContainer
import com.br.pl.explore.containers.ExRecommedSiteContainer
import com.br.pl.explore.containers.ExRecommendSiteVo
import com.br.pl.explore.containers.ExSearchContainer
import com.br.pl.explore.containers.ExSearchVo
import org.json.JSONObject

/**
 * Row type codes, read from each JSON row's "type" field and used by the adapter as RecyclerView
 * view types.
 */
const val CONTAINER_TYPE_SEARCH_INPUT = 1001
const val CONTAINER_TYPE_HOT_WORDS = 1002
const val CONTAINER_TYPE_RECOMMEND_SITE = 1003
const val CONTAINER_TYPE_MENU_ICONS = 1004
const val CONTAINER_TYPE_NEWS_WRAPPER = 1005
const val CONTAINER_TYPE_DIVIDER = 1006
const val CONTAINER_TYPE_AD = 1007

object ExploreContainerFactory {

    fun createContainer(context: Context, viewType: Int): BaseExploreContainer {
        var container: BaseExploreContainer? = null
        LogX.e("creating container ", viewType)
        when (viewType) {
            CONTAINER_TYPE_SEARCH_INPUT -> container = ExSearchContainer(context)
            CONTAINER_TYPE_HOT_WORDS -> container = ExHotWordsContainer(context)
            CONTAINER_TYPE_RECOMMEND_SITE -> container = ExRecommedSiteContainer(context)
            CONTAINER_TYPE_MENU_ICONS -> container = ExMenuIconContainer(context)
            CONTAINER_TYPE_NEWS_WRAPPER -> container = ExNewsWrapperContainer(context)
            CONTAINER_TYPE_DIVIDER -> container = ExDividerContainer(context)
            CONTAINER_TYPE_AD -> container = ExAdContainer(context)
        }
        // An unknown type such as 9999 matches no branch and gets the default container, so the
        // adapter never receives null.
        if (container == null) {
            container = DefaultExploreContainer(context)
        }
        // init runs once, at creation, before onUpdate binds any item.
        container.init()
        return container
    }

    fun createVo(json:JSONObject) : BaseExploreVo {
        // getInt throws a JSONException when "type" is missing or not a number; the list loader
        // catches it.
        val type = json.getInt("type")
        // A type with no branch below, such as CONTAINER_TYPE_NEWS_WRAPPER, gets a plain vo, as
        // createContainer gives it its fallback container.
        lateinit var vo: BaseExploreVo
        when(type) {
            CONTAINER_TYPE_SEARCH_INPUT -> vo = ExSearchVo.fromJSON(json)
            CONTAINER_TYPE_HOT_WORDS -> vo = ExHotWordVo.fromJSON(json)
            CONTAINER_TYPE_RECOMMEND_SITE -> vo = ExRecommendSiteVo.fromJSON(json)
            CONTAINER_TYPE_MENU_ICONS -> vo = ExMenuIconsVo.fromJSON(json)
            CONTAINER_TYPE_DIVIDER -> vo = ExDividerVo.fromJSON(json)
            CONTAINER_TYPE_AD -> vo = ExAdVo.fromJSON(json)
            else -> vo = BaseExploreVo()
        }
        // Overwrites any type set by fromJSON, so the item carries the JSON's code, e.g. 1004 for
        // a menu icons row, and the adapter picks the matching container.
        vo.type = type
        return vo
    }
}
