/*
 * Robolectric test of browsing history, seeded through HistoryDataManager before the app starts.
 * The history site is a HomeNavItem on the home page, and the test follows its title as entries
 * are removed. From that site it opens the list, deletes one entry by long press and confirmation,
 * opens the other in a WebPageView, returns and clears everything. Each step is checked against
 * both the list and stored history.
 */
package com.br.pl.mine

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.allViews
import com.br.pl.browser.view.WebPageView
import com.br.pl.click
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.home.nav.HomeNavItem
import com.br.pl.letTimePass
import com.br.pl.startApp
import com.br.pl.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryTest : UsesTestApi() {

    /**
     * lateinit because history must be written before startApp runs.
     */
    private lateinit var activity: SecActivity
    /**
     * Nullable, since the list exists only while the history panel is open. The waitFor checks
     * rely on ?. for that.
     */
    private val list: RecyclerView? get() = activity.findViewById(R.id.history_record_view_recycle_view)

    private fun views() = allViews(activity.window.decorView)

    private fun historySite() = views().firstOrNull { it is HomeNavItem && it.url == "sec://history" } as HomeNavItem?

    private fun siteTitle() = historySite()!!.findViewById<TextView>(R.id.na_item_title).text.toString()

    private fun item(i: Int) = list!!.getChildAt(i).findViewById<View>(R.id.history_record_main)

    /**
     * The pause before the click lets the dialog show, and the pause after lets the deletion land.
     */
    private fun sure() {
        letTimePass(200)
        click(activity, R.id.ll_pop_sure)
        letTimePass(200)
    }

    @Test
    fun visitedPagesShowAndDeletingOneOrAllEmptiesHistoryAndTheHomeSite() {
        // pages visited before this start of the app
        val app = RuntimeEnvironment.getApplication()
        // The application context is used because no activity exists yet.
        HistoryDataManager.addHistory(app, "Alpha", "https://alpha.example.com/")
        HistoryDataManager.addHistory(app, "Beta", "https://beta.example.com/")
        activity = startApp()
        waitFor { historySite() != null }
        // With Beta as the newest entry, the site reads "B***".
        assertEquals("B***", siteTitle())

        historySite()!!.performClick()
        waitFor { list?.childCount == 2 }
        assertEquals("Beta", list!!.getChildAt(0).findViewById<TextView>(R.id.history_record_tv_title).text.toString())
        item(0).performLongClick()
        sure()
        waitFor { list?.childCount == 1 }
        // Read back from storage, one entry is left.
        assertEquals(1, HistoryDataManager.getHistory(activity, "", Int.MAX_VALUE, 30).size)

        item(0).performClick()
        letTimePass(200)
        // The bookmark panel's root is gone, so opening the entry closed the panel.
        assertEquals(null, activity.findViewById<View>(R.id.bookmark_ll_main))
        val page = views().filterIsInstance<WebPageView>().single()
        assertEquals("https://alpha.example.com/", page.mWebWrapper.webView.url)
        activity.onBackPressed()
        letTimePass(200)
        // Once Beta is deleted, the title follows the remaining Alpha.
        assertEquals("A***", siteTitle())

        historySite()!!.performClick()
        waitFor { list?.childCount == 1 }
        activity.findViewById<View>(R.id.bookmark_lv_clear).performClick()
        sure()
        assertEquals(0, list!!.adapter!!.itemCount)
        assertTrue(activity.findViewById<View>(R.id.his_empty_view).isShown)
        assertEquals(0, HistoryDataManager.getHistory(activity, "", Int.MAX_VALUE, 30).size)
        activity.onBackPressed()
        letTimePass(200)
        // With no history left, the site shows its plain name.
        assertEquals("History", siteTitle())
    }
}
