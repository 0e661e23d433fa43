/*
 * Builds the endpoint URLs for a JSON API. Each URL getter appends a cmd query value to the string
 * from getBaseApi, so changing BASE_API redirects all of them.
 */
package com.br.pl.data.network

const val BASE_API = "http://api.example"

object SecApi {
    fun getConfig() = "${getBaseApi()}/jsonApi?cmd=config"
    fun getAd() = "${getBaseApi()}/jsonApi?cmd=gad"
    fun login() = "${getBaseApi()}/jsonApi?cmd=login"
    fun sendSmsCode() = "${getBaseApi()}/jsonApi?cmd=sendSms"

    fun getUserInfo() = "${getBaseApi()}/jsonApi?cmd=getUserInfo"

    fun sendFeedback() = "${getBaseApi()}/jsonApi?cmd=feedback"
    fun getNav() = "${getBaseApi()}/jsonApi?cmd=getNav"
    fun getExplore() = "${getBaseApi()}/jsonApi?cmd=getExplore"
    fun getAlienceHost() = "${getBaseApi()}/jsonApi?cmd=aliHost"
    fun reportSite() = "${getBaseApi()}/jsonApi?cmd=ah"
    fun getIconByHost() = "${getBaseApi()}/jsonApi?cmd=getIconBase64"


    fun getDefaRecommendWebsiteList() = "${getBaseApi()}/jsonApi?cmd=getDefaultRecommend"

    /**
     * 获取收藏列表
     */
    fun getBookmark() = "${getBaseApi()}/jsonApi?cmd=getFav"


    /**
     * 删除收藏
     */
    fun deleteBookmarkItem() = "${getBaseApi()}/jsonApi?cmd=deleteFav"

    /**
     * 添加收藏
     */
    fun addBookmarkItem() = "${getBaseApi()}/jsonApi?cmd=addFav"

    /**
     * These three nav commands target the recommended website list, going by their cmd values
     * rather than their names.
     */
    fun updateNav() = "${getBaseApi()}/jsonApi?cmd=updateRecommendWebsiteList"
    fun addNav() = "${getBaseApi()}/jsonApi?cmd=addRecommendWebsiteList"
    fun deleteNav() = "${getBaseApi()}/jsonApi?cmd=deleteRecommendWebsiteList"

    /**
     * 判断收藏状态
     */

    fun checkBookmarkStatus() = "${getBaseApi()}/jsonApi?cmd=checkFav"

    /**
     * The URL getters call this on every use instead of storing the results, so each call builds a
     * fresh URL.
     */
    fun getBaseApi() = BASE_API

    /**
     * Returns a fixed string constant that none of the URL builders here use.
     */
    fun getSalt(): String {
        return "132" // 盐值
    }
}
