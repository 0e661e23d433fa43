@file:JvmName("ExploreContainerFactoryKt")

package com.br.pl.explore

/**
 * These values appear as "type" in the list JSON and are reused as RecyclerView view types.
 */
const val CONTAINER_TYPE_SEARCH_INPUT = 1001
const val CONTAINER_TYPE_HOT_WORDS = 1002
const val CONTAINER_TYPE_RECOMMEND_SITE = 1003
const val CONTAINER_TYPE_MENU_ICONS = 1004
const val CONTAINER_TYPE_NEWS_WRAPPER = 1005
const val CONTAINER_TYPE_DIVIDER = 1006
const val CONTAINER_TYPE_AD = 1007
