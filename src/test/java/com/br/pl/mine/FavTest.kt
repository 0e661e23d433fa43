/*
 * Robolectric tests of the bookmarks panel, reached from the mine page. Each test seeds rows with
 * FavDataManager first, because the panel reads them when openFromMine opens it. The tests then
 * drive the panel's list, search box, tab titles and confirm dialog, and check what the adapter
 * shows and what storage still holds. Rows are read through laid-out children, so indices count
 * from the first visible row.
 */
package com.br.pl.mine

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.browser.view.WebPageView
import com.br.pl.click
import com.br.pl.data.databsae.DBManager
import com.br.pl.data.historyfav.FavDataManager
import com.br.pl.idle
import com.br.pl.startApp
import com.br.pl.waitForWorkers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavTest : UsesTestApi() {

    /**
     * JUnit 4 builds a new instance for each test method, so every test starts its own app here.
     */
    private val activity = startApp()
    /**
     * Looked up on each access, because the recycler exists only once the panel is open.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.bookmark_rv_collection_item)

    /** Opens the panel as a person does: the mine page, then its bookmark row. */
    private fun openFromMine() {
        idle()
        click(activity, R.id.bottom_menu_mine)
        click(activity, R.id.mine_rl_bookmark)
    }

    /**
     * i is a child index among laid-out rows, not an adapter position.
     */
    private fun title(i: Int) = list.getChildAt(i).findViewById<TextView>(R.id.collection_item_tv_title).text.toString()

    @Test
    fun savedPagesShowNewestFirstAndSearchFindsOneByItsUrl() {
        // Added oldest first. The later add, 新闻, is expected on top.
        FavDataManager.addFav(activity, "Kotlin docs", "https://kotlinlang.org/docs/")
        FavDataManager.addFav(activity, "新闻", "https://news.example.com/today")
        openFromMine()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("新闻", title(0))
        assertEquals("Kotlin docs", title(1))
        // The date cell is expected to be filled and to begin with "20".
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.collection_item_tv_date).text.startsWith("20"))

        val search = activity.findViewById<EditText>(R.id.collection_view_search)
        // Upper-case "NEWS" occurs only in the URL's host, not in the title 新闻. A match means
        // search is case-insensitive and covers URLs.
        search.setText("NEWS")
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("新闻", title(0))
        search.setText("kotlin")
        idle()
        // Lower-case "kotlin" should mark the title's own "Kotlin" with exactly one colour span;
        // single() fails on zero or several.
        val marked = list.getChildAt(0).findViewById<TextView>(R.id.collection_item_tv_title).text as Spanned
        val mark = marked.getSpans(0, marked.length, ForegroundColorSpan::class.java).single()
        assertEquals("Kotlin", marked.substring(marked.getSpanStart(mark), marked.getSpanEnd(mark)))
    }

    @Test
    fun scrollingToTheEndBringsThe21stOnce() {
        // Page 21 is the newest. The first load holds 20 rows, which leaves Page 1 for the next
        // one.
        for (i in 1..21) FavDataManager.addFav(activity, "Page $i", "https://p$i.example.com/")
        openFromMine()
        assertEquals(20, list.adapter!!.itemCount)
        // A write in progress (a page being recorded) holds the page's query back while the list
        // is scrolled to its end again and again.
        val db = DBManager.getWriteableDb(activity)
        db.beginTransaction()
        list.scrollToPosition(19)
        idle()
        // Each return to the end can ask for the next page again. The later count of exactly 21
        // shows the repeats added nothing twice.
        for (k in 1..3) {
            list.scrollBy(0, -1)
            list.scrollBy(0, 1)
        }
        // Nothing was written inside the transaction, so ending it without marking success loses
        // nothing and only releases the held query.
        db.endTransaction()
        waitForWorkers()
        assertEquals(21, list.adapter!!.itemCount)
        list.scrollToPosition(20)
        idle()
        // The last laid-out row is the oldest page.
        assertEquals("Page 1", title(list.childCount - 1))
    }

    @Test
    fun tappingTheTitlesSwitchesTabsAndTheUnderlineFollows() {
        openFromMine()
        val pager = activity.findViewById<ViewPager>(R.id.vPager)
        val underline = activity.findViewById<View>(R.id.bookmark_iv_cursor)
        val underBookmarks = underline.x
        click(activity, R.id.history_tv_title, 1000)
        assertEquals(1, pager.currentItem)
        // The underline moves right under the second title and returns to its exact first x.
        assertTrue(underline.x > underBookmarks)
        click(activity, R.id.bookmark_tv_title, 1000)
        assertEquals(0, pager.currentItem)
        assertEquals(underBookmarks, underline.x)
    }

    @Test
    fun longPressRemovesAfterAskingAndTapOpensThePage() {
        FavDataManager.addFav(activity, "Kept", "https://kept.example.com/")
        FavDataManager.addFav(activity, "Gone", "https://gone.example.com/")
        openFromMine()
        // Row 0 is "Gone", the newer one, so the dialog must name it.
        list.getChildAt(0).findViewById<View>(R.id.collection_item_main).performLongClick()
        idle()
        assertTrue(activity.findViewById<TextView>(R.id.tv_alert_window_content).text.contains("Gone"))
        click(activity, R.id.ll_pop_sure)
        assertEquals(1, list.adapter!!.itemCount)
        // Null means no stored record for that URL remains.
        assertNull(FavDataManager.getIFInFav(activity, "https://gone.example.com/"))

        list.getChildAt(0).findViewById<View>(R.id.collection_item_main).performClick()
        idle()
        // The panel root's grandparent stacks pages, and its last child is the topmost. A
        // WebPageView there means the tap opened the page above the panel.
        val top = (activity.findViewById<View>(R.id.bookmark_ll_main).parent.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }
        assertTrue(top is WebPageView)
        assertEquals("https://kept.example.com/", (top as WebPageView).mWebWrapper.webView.url)
    }
}
