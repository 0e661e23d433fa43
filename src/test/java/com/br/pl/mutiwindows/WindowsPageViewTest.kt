package com.br.pl.mutiwindows

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.browser.view.WebBottomButton
import com.br.pl.browser.view.WebPageView
import com.br.pl.click
import com.br.pl.startApp
import com.br.pl.touch
import com.br.pl.waitForWorkers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The windows page, from the app's start: the home bottom bar's windows item or a page's tabs
 * button opens it; its cards, add, close and delete-all buttons change the tabs.
 */
@RunWith(RobolectricTestRunner::class)
class WindowsPageViewTest : UsesTestApi() {

    private lateinit var activity: SecActivity

    @Before
    fun start() {
        // A fresh process: no tabs from an earlier test, no home snapshot yet.
        MultiWindowsManager.tabs.clear()
        Tab.homePageBmp = null
        activity = startApp()
        settle()
    }

    /** Until the snapshot's worker thread and what they started are done, with 1 s of the main looper's time for the UI after them. */
    private fun settle() = waitForWorkers(stepMillis = 200, turns = 5)

    private fun click(id: Int) {
        click(activity, id)
        settle()
    }

    private fun cards(): List<SnapView> {
        val con = activity.findViewById<ViewGroup?>(R.id.windows_page_con) ?: return listOf()
        return (0 until con.childCount).map { con.getChildAt(it) as SnapView }
    }

    private fun card(tab: Tab) = cards().first { it.getData() == tab }

    /** Three tabs, each with a page, opened as a person does: a page, its tabs button, add, the next page. */
    private fun openThreeTabs(): List<Tab> {
        for (url in listOf("http://a.example/", "http://b.example/", "http://c.example/")) {
            if (url != "http://a.example/") {
                click(R.id.web_nav_tabs)
                click(R.id.windows_add_btn)
            }
            WebPageView.show(activity, url)
            settle()
        }
        click(R.id.web_nav_tabs)
        return MultiWindowsManager.tabs.toList()
    }

    @Test
    fun windowsPageShowsOneCardPerTab() {
        val tabs = openThreeTabs()
        assertEquals(3, tabs.size)
        val cards = cards()
        assertEquals(tabs.toSet(), cards.map { it.getData() }.toSet())
        for (c in cards) {
            assertNotNull((c.findViewById<ImageView>(R.id.snap_img)).drawable)
            assertNotNull((c.findViewById<ImageView>(R.id.snap_icon)).drawable)
            assertEquals(c.getData() == tabs[0], c.findViewById<View>(R.id.snap_current_sign).isShown)
        }
        // Two cells in the bottom row, one above: no two cards on one spot.
        assertEquals(3, cards.map { Pair(it.left, it.y) }.toSet().size)
    }

    @Test
    fun tappingACardReturnsToItsTab() {
        val tabs = openThreeTabs()
        val first = tabs[2]
        touch(activity, card(first))
        settle()
        assertEquals(first, MultiWindowsManager.mCurrentTab)
        assertNull(activity.findViewById(R.id.windows_page_con))
        assertTrue(first.webPageView!!.isShown)
        assertNull(tabs[0].webPageView!!.parent)
        val count = activity.findViewById<WebBottomButton>(R.id.web_nav_tabs).mCenterTv
        assertEquals("3", count.text.toString())
    }

    @Test
    fun aTabClosesByItsButtonOrByDraggingItsCard() {
        val tabs = openThreeTabs()
        // A background tab: the current one stays.
        card(tabs[2]).findViewById<View>(R.id.snap_close).performClick()
        settle()
        assertEquals(listOf(tabs[0], tabs[1]), cards().map { it.getData() }.sortedBy { tabs.indexOf(it) })
        assertEquals(tabs[0], MultiWindowsManager.mCurrentTab)
        // The current tab, dragged away: its page goes, the next tab takes over.
        val page = tabs[0].webPageView!!
        val c = card(tabs[0])
        touch(activity, c, drag = c.height * 0.5f)
        settle()
        assertEquals(listOf(tabs[1]), cards().map { it.getData() })
        assertNull(page.parent)
        assertEquals(listOf(tabs[1]), MultiWindowsManager.tabs)
        assertEquals(tabs[1], MultiWindowsManager.mCurrentTab)
    }

    @Test
    fun addMakesANewHomeTabUpToTwenty() {
        assertEquals("1", windowsCount())
        click(R.id.bottom_menu_windows)
        click(R.id.windows_add_btn)
        assertEquals(2, MultiWindowsManager.tabs.size)
        assertNull(MultiWindowsManager.mCurrentTab.webPageView)
        assertTrue(activity.findViewById<View>(R.id.v_search).isShown)
        assertEquals("2", windowsCount())
        while (MultiWindowsManager.tabs.size < 20) MultiWindowsManager.createAndActivateNewTab()
        click(R.id.bottom_menu_windows)
        click(R.id.windows_add_btn)
        assertEquals(20, MultiWindowsManager.tabs.size)
        assertEquals(activity.getString(R.string.tabs_limit_tip), ShadowToast.getTextOfLatestToast())
    }

    private fun windowsCount(): String {
        val item = activity.findViewById<View>(R.id.bottom_menu_windows)
        return item.findViewById<TextView>(R.id.bottom_item_tv).text.toString()
    }

    @Test
    fun deleteAllInTwoStepsLeavesOneHomeTab() {
        val tabs = openThreeTabs()
        click(R.id.windows_del_btn)
        assertEquals(3, MultiWindowsManager.tabs.size)
        // slid out, the label's whole text lies where its bar shows it
        val label = activity.findViewById<TextView>(R.id.windows_delete_all_tv)
        val bar = label.parent as ViewGroup
        assertEquals(0, label.layout.getEllipsisCount(0))
        assertEquals(label.text.length, label.layout.getLineEnd(0))
        val shownRight = bar.width - if (bar.clipToPadding) bar.paddingRight else 0
        assertTrue(label.left + label.totalPaddingLeft + label.layout.getLineWidth(0) <= shownRight)
        click(R.id.windows_del_btn)
        assertEquals(1, MultiWindowsManager.tabs.size)
        assertNull(MultiWindowsManager.mCurrentTab.webPageView)
        assertFalse(MultiWindowsManager.tabs.any { it in tabs })
        // Every deleted tab's page was closed, not only the current one's.
        assertTrue(tabs.all { it.webPageView == null })
        assertNull(activity.findViewById(R.id.web_nav_tabs))
        assertTrue(activity.findViewById<View>(R.id.v_search).isShown)
        assertEquals("1", windowsCount())
    }

    @Test
    fun tabsTappedBeforeThePageIsLaidOutStillShowTheCard() {
        // The page has no size yet, so its drawing cache is null, and no home snapshot exists.
        WebPageView.show(activity, "http://a.example/")
        activity.findViewById<View>(R.id.web_nav_tabs).performClick()
        settle()
        assertEquals(1, cards().size)
    }
}
