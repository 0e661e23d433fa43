package com.br.pl.mine

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.TestApi
import com.br.pl.browser.view.WebPageView
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.home.nav.HomeNavItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    private lateinit var activity: SecActivity
    private val list: RecyclerView? get() = activity.findViewById(R.id.history_record_view_recycle_view)

    /** Lets real time pass for the network and the app's worker threads, until [done] or 10 s. */
    private fun idleUntil(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idle() = idleUntil(200) { false }

    private fun views(v: View = activity.window.decorView): Sequence<View> = sequenceOf(v) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    private fun historySite() = views().firstOrNull { it is HomeNavItem && it.url == "sec://history" } as HomeNavItem?

    private fun siteTitle() = historySite()!!.findViewById<TextView>(R.id.na_item_title).text.toString()

    private fun item(i: Int) = list!!.getChildAt(i).findViewById<View>(R.id.history_record_main)

    private fun sure() {
        idle()
        activity.findViewById<View>(R.id.ll_pop_sure).performClick()
        idle()
    }

    @Test
    fun visitedPagesShowAndDeletingOneOrAllEmptiesHistoryAndTheHomeSite() {
        // pages visited before this start of the app
        val app = RuntimeEnvironment.getApplication()
        HistoryDataManager.addHistory(app, "Alpha", "https://alpha.example.com/")
        HistoryDataManager.addHistory(app, "Beta", "https://beta.example.com/")
        activity = Robolectric.buildActivity(SecActivity::class.java).setup().get()
        idleUntil { historySite() != null }
        assertEquals("B***", siteTitle())

        historySite()!!.performClick()
        idleUntil { list?.childCount == 2 }
        assertEquals("Beta", list!!.getChildAt(0).findViewById<TextView>(R.id.history_record_tv_title).text.toString())
        item(0).performLongClick()
        sure()
        idleUntil { list?.childCount == 1 }
        assertEquals(1, HistoryDataManager.getHistory(activity, "", Int.MAX_VALUE, 30).size)

        item(0).performClick()
        idle()
        assertEquals(null, activity.findViewById<View>(R.id.bookmark_ll_main))
        val page = views().filterIsInstance<WebPageView>().single()
        assertEquals("https://alpha.example.com/", page.mWebWrapper.getMWebView().url)
        activity.onBackPressed()
        idle()
        assertEquals("A***", siteTitle())

        historySite()!!.performClick()
        idleUntil { list?.childCount == 1 }
        activity.findViewById<View>(R.id.bookmark_lv_clear).performClick()
        sure()
        assertEquals(0, list!!.adapter!!.itemCount)
        assertTrue(activity.findViewById<View>(R.id.his_empty_view).isShown)
        assertEquals(0, HistoryDataManager.getHistory(activity, "", Int.MAX_VALUE, 30).size)
        activity.onBackPressed()
        idle()
        assertEquals("History", siteTitle())
    }
}
