package com.br.pl.browser.search

/**
 * 搜索建议
 */
const val SEARCH_SUG_TYPE_KW = 1
/**
 * 搜索广告
 */
const val SEARCH_SUG_TYPE_AD = 2
