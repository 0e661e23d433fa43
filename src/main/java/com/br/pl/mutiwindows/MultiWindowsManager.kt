package com.br.pl.mutiwindows

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import com.br.pl.PApp
import com.br.pl.R
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.browser.view.WebPageView

import java.lang.ref.WeakReference
import java.util.Vector

/**
 * Tabs are kept in most-recently-activated order; index 0 is always the current tab after
 * activeTab.
 */
object MultiWindowsManager {

    private var mInited = false

    var tabs: Vector<Tab> = Vector()

    lateinit var mCurrentTab: Tab

    /**
     * Must run before any member that reads mCurrentTab, since that field has no value until the
     * first activation.
     */
    fun initWithHomePage(homeView: View) {
        // 首先初始化 -> 将 HomePage 以弱引用放到 Tab 中
        Tab.homePageViewRef = WeakReference(homeView)
        // 新建 Tab
        createAndActivateNewTab()
        // Set only after the first tab is active, so that first activeTab call skips reading the
        // unset mCurrentTab.
        mInited = true
    }

    /**
     * 创建 Home Tab
     */
    fun createHomeTab(): Tab {
        // A home tab has an empty homepage sign and no web page.
        return createTab(
                PApp.instance.getString(R.string.menu_home),
                "",
                PApp.instance.getDrawable(R.drawable.ic_windows_home)!!,
                null)
    }

    /**
     * 新建 && 激活一个一个 新 Tab
     */
    fun createAndActivateNewTab() {
        val newTab = createHomeTab()
        activeTab(newTab)
    }

    /**
     * 创建一个新 Tab
     */
    fun createTab(title: String, homepageSign: String, icon: Drawable, webPage: WebPageView?): Tab {
        val newTab = Tab()
        newTab.apply {
            this.defaultTitle = title
            this.homePageSign = homepageSign
            this.defaultIcon = icon
            if (webPage != null) {
                // 设置 Tab 引用的 页面
                this.webPageView = webPage
            }
        }
        return newTab
    }

    /**
     * 设置当前 Tab 的 WebPage
     */
    fun updateCurrentTabWebPage(webPage: WebPageView) {
        mCurrentTab.webPageView = webPage
    }

    fun removeTabWebPage(webPage: WebPageView) {
        tabs.forEach {
            if (it.webPageView == webPage) {
                it.clearWebPage()
            }
        }
    }

    /**
     * 激活一个标签
     */
    fun activeTab(tab: Tab) {
        if (mInited) {
            // 检查当前的 Tab
            if (mCurrentTab != tab) {
                // Tab 切换
                setPageToBackground(mCurrentTab)
            }
        }
        // 调整 Tab 顺序
        if (tabs.contains(tab)) {
            tabs.remove(tab)
        }
        val itr = tabs.iterator()
        while (itr.hasNext()) {
            val t = itr.next()
            if (t == tab) {
                itr.remove()
            } else {
                t.isActive = false
            }
        }
        tabs.add(0, tab) // 放在第一位
        tab.isActive = true
        mCurrentTab = tab
    }

    /**
     * 移除指定 Tab
     */
    fun removeTab(tab: Tab) {
        if (tabs.contains(tab)) {
            // Only the current tab (index 0) hands over, to the next one: with tabs [A, B, C] and A
            // current, removing A activates B, and removing B or C keeps A.
            var next: Tab? = null
            var before: Tab? = null
            val itr = tabs.iterator()
            while (itr.hasNext()) {
                val t = itr.next()
                if (t != tab) {
                    before = t
                } else {
                    if (itr.hasNext()) {
                        next = itr.next()
                    }
                    break
                }
            }
            // 移除 Tab
            tabs.remove(tab)
            // 关闭对应 View
            closeTabView(tab)
            // 切换最近的 Tab
            if (before == null && next == null) {
                // Removing the only tab creates a fresh home tab, so the list never stays empty.
                createAndActivateNewTab()
            } else if (tab != mCurrentTab) {
                // A background tab closes without a switch.
            } else if (before != null) {
                activeTab(before)
            } else if (next != null) {
                activeTab(next)
            }
        }
    }

    /**
     * 关闭 Tab 所对应的 View
     */
    private fun closeTabView(tab: Tab) {
        if (tab.webPageView != null) {
            ViewWindowManager.removeViewWindow(tab.webPageView as ViewWindow)
        }
    }

    /**
     * 移除所有 Tab
     */
    fun removeAll() {
        // 关闭所有 Tab 的 View
        tabs.forEach { closeTabView(it) }
        // 移除所有 Tab
        tabs.clear()
        // 新建 Tab
        createAndActivateNewTab()
    }

    /**
     * 标签丢到后台
     */
    private fun setPageToBackground(tab: Tab) {
        // Only detaches the page from its parent; the tab keeps its webPageView reference.
        val page = tab.webPageView
        if (page != null) {
            val parent = page.parent
            if (parent != null) {
                val group = parent as ViewGroup
                group.removeView(page)
            }
        }
    }

}
