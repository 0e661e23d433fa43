/*
 * Holds one search suggestion with a type flag and builds its Google search URL.
 */
package com.br.pl.browser.search

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * 搜索建议
 */
const val SEARCH_SUG_TYPE_KW = 1
/**
 * 搜索广告
 */
const val SEARCH_SUG_TYPE_AD = 2

/**
 * 搜索智能提示建议
 */
data class SearchSugVo(
    //搜索内容
    var title: String
) {
    var type : Int = SEARCH_SUG_TYPE_KW

    @Throws(UnsupportedEncodingException::class)
    fun genGoogleSearchUrl() : String{
        // UTF-8 form encoding turns spaces into plus signs.
        val keyWord = URLEncoder.encode(title, "UTF-8")
        return  "https://www.google.com/search?q=$keyWord"
    }
}
