/*
 * Callbacks for clicks in a web page's header. BrowserHeader calls the favicon, refresh and title
 * ones.
 */
package com.br.pl.browser.view

/**
 * web页面中的头部事件监听
 */

interface BrowserHeaderEventListener {
    fun onCollectClick()

    fun onFavClick()

    fun onRefreshClick()

    fun onTitleClick()

}
