/*
 * Keeps the home page's grid of shortcuts in a NavContainer and saves it as JSON in the "sec_nav"
 * storage. On init it loads the user's saved list if there is one, else the cached cloud list,
 * else a list fetched through SecDataManager. Every load rebuilds the views on the UI thread in
 * renderData. Adding, deleting and dragging items change currentItems and then write them back
 * through saveToUserNav, which leaves out the add button. Dragging an item turns on edit mode, and
 * the next finger lift anywhere on screen turns it off.
 */
package com.br.pl.home.nav

import android.view.MotionEvent
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.base.CGlobal
import com.br.pl.base.DensityUtil
import com.br.pl.base.storage.StorageHelper
import com.br.pl.browser.view.WebPageView
import com.br.pl.data.SecDataManager
import com.br.pl.home.AddUrlView
import com.br.pl.home.HomePageManager
import com.br.pl.mine.FavAndHistoryView
import com.br.pl.ui.navcontainer.NavBaseItem
import com.br.pl.ui.navcontainer.NavContainer
import com.br.pl.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Key for the list the user has changed; once it holds a non-empty list, that list wins over the
 * cloud list.
 */
const val USER_NAV_PREF_KEY = "user_nav_pref_key"
/**
 * Key for the last non-empty list of default entries fetched from the server.
 */
const val USER_NAV_CLOUD_PREF_KEY = "user_nav_cloud_pref_key"

class NavPre(private val navContainer: NavContainer) {

    /**
     * Holds the container's children in display order; renderData clears it and fills it again.
     */
    private var currentItems = ArrayList<NavBaseItem>()
    private var exitEditListener: CGlobal.GlobalDispatchTouchListener? = null

    /**
     * The view goes away at once, then the saved JSON is rendered again, which rebuilds every item
     * and brings back the add button if fewer than 10 items remain.
     */
    private val delItemFunc = fun(item: HomeNavItem) {
        navContainer.removeItem(item)
        currentItems.remove(item)
        renderData(saveToUserNav())
    }

    fun init() {
        // Storage is read off the UI thread; renderData moves the view work back onto it.
        ThreadManager.execute { loadData() }
        navContainer.itemHeight = DensityUtil.dip2px(navContainer.context, 80f)
        navContainer.onItemEnterDragModeListener = { enterEditMode() }
        navContainer.onItemClickListener = {
            if (it is AddButtonItem) {
                AddUrlView.show(navContainer.context) { title, url, icon, pkg ->
                    val homeNavItem = HomeNavItem(navContainer.context)
                    homeNavItem.update(
                        JSONObject().apply {
                            put("title", title)
                            put("url", url)
                            put("icon", icon)
                            put("pkg", pkg)
                        })
                    // New shortcuts go first; saving and then rendering rebuilds the whole grid,
                    // including the add button.
                    currentItems.add(0, homeNavItem)
                    renderData(saveToUserNav())
                }
            } else if (it is HomeNavItem) {
                if (it.url == "sec://nearby") {
                    HomePageManager.gotoExplore()
                } else if (it.url == "sec://history") {
                    FavAndHistoryView.show(navContainer.context, true)
                } else {
                    // An item with a package name opens that app or offers its download; an empty
                    // pkg means a plain web page.
                    if (it.pkg != "") {
                        AppUtils.openOrDownload(navContainer.context, it.label, it.pkg, it.url)
                    } else {
                        WebPageView.show(navContainer.context, it.url)
                    }
                }
            }
        }
        // The container's callback arguments are not used; the list is sorted by each item's
        // pIndex so the saved order matches the dragged order, and nothing is rendered again.
        navContainer.onItemsChangeListener = { i, v ->
            if (currentItems.size > 1) {
                currentItems.sortBy { it.pIndex }
            }
            saveToUserNav()
        }

    }

    private fun loadData() {
        // Priority is user list, then cached cloud list, then a network fetch.
        var jArr = loadUserData()
        if (jArr.length() == 0) {//首次加载
            jArr = loadCloudCacheData()
            if (jArr.length() != 0) { // 缓存数据
                renderData(jArr)
                // The cached list shows at once; the fetch only updates the cache, so its changes
                // appear on a later load.
                loadRemoteData()// 更新缓存数据
            } else { //远程数据
                loadRemoteData(true)
            }
        } else { // 用户数据
            renderData(jArr)
        }
    }

    private fun loadRemoteData(needRenderData: Boolean = false) {
        // Only entries flagged default_home_page are kept; with 5 entries of which 3 are flagged,
        // 3 are cached and, if asked, shown.
        SecDataManager.getNav {
            val defaultArr = JSONArray()
            for (i in 0 until it.length()) {
                val jObj = it.getJSONObject(i)
                if (jObj.optBoolean("default_home_page")) {
                    defaultArr.put(jObj)
                }
            }
            // A failed or empty answer leaves the cached list as it was.
            if (defaultArr.length() != 0) {
                StorageHelper.putString("sec_nav", USER_NAV_CLOUD_PREF_KEY, defaultArr.toString())
            }
            if (needRenderData) {
                renderData(defaultArr)
            }
        }
    }

    private fun loadUserData(): JSONArray {
        // A string that cannot be parsed gives an empty array, which loadData treats the same as
        // no saved data.
        return StorageHelper.getString("sec_nav", USER_NAV_PREF_KEY).runCatching {
            JSONArray(this)
        }.getOrDefault(JSONArray())
    }

    private fun loadCloudCacheData(): JSONArray {
        return StorageHelper.getString("sec_nav", USER_NAV_CLOUD_PREF_KEY).runCatching {
            JSONArray(this)
        }.getOrDefault(JSONArray())
    }

    private fun renderData(arr: JSONArray) {
        // Posted to the UI thread because callers include the background load and the network
        // callback.
        ThreadManager.postInUI {
            navContainer.removeAllViews()
            currentItems.clear()
            for (i in 0 until arr.length()) {
                val jObj = arr.getJSONObject(i)
                val type = jObj.optString("type")
                // "historybot" entries become HistoryBotItem; any other type, or none, becomes
                // HomeNavItem.
                if (type == NAV_TYPE_HISTORYBOT) {
                    currentItems.add(
                        HistoryBotItem(navContainer.context).update(jObj)
                    )
                } else {
                    currentItems.add(
                        HomeNavItem(navContainer.context).update(jObj)
                    )
                }
            }

            // The add button appears below 10 items, also when every item was deleted.
            if (currentItems.size < 10) {
                // With 9 entries the grid shows 10 cells; with 10 or more there is no add button.
                currentItems.add(AddButtonItem(navContainer.context).update(JSONObject()))
            }
            renderItems()
        }
    }

    /**
     * Returns the saved array so that callers can render from exactly what was stored.
     */
    private fun saveToUserNav(): JSONArray {
        val userArr = JSONArray()
        currentItems.forEach {
            if (it !is AddButtonItem) {
                userArr.put(it.mData)
            }
        }
        StorageHelper.putString("sec_nav", USER_NAV_PREF_KEY, userArr.toString())
        return userArr
    }

    private fun renderItems() {
        currentItems.forEach {
            navContainer.addView(it)
            if (it is HomeNavItem) {
                // Items are new after each render, so the delete callback must be set again every
                // time.
                it.delListener = delItemFunc
            }
        }
    }

    private fun enterEditMode() {
        currentItems.forEach {
            if (it is HomeNavItem) {
                it.enterEditMode()
            }
        }
        // Edit mode ends on the next ACTION_UP anywhere; the event still reaches the views, so a
        // delete mark's tap also deletes. The listener removes itself. CGlobal holds it weakly,
        // so it is kept here.
        exitEditListener = object : CGlobal.GlobalDispatchTouchListener {
            override fun onGlobalDispatchTouchEvent(ev: MotionEvent?): Boolean {
                if (ev!!.action == MotionEvent.ACTION_UP) {
                    exitEditMode()
                    CGlobal.removeGlobalDispatchTouchListener(this)
                    return true
                }
                return false
            }
        }
        CGlobal.addGlobalDispatchTouchListener(exitEditListener)
    }

    private fun exitEditMode() {
        currentItems.forEach {
            if (it is HomeNavItem) {
                it.cancelEditMode()
            }
        }
    }

    /**
     * Passes the home page becoming visible on to each shortcut item.
     */
    fun onHomeShow() {
        currentItems.forEach {
            if (it is HomeNavItem) {
                it.onShow()
            }
        }
    }

}
