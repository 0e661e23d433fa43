/*
 * Drives the app's SearchView from the three places that open it: the home search box, the explore
 * page's search container and a page's title. The helpers find the first shown view of a type
 * among all the window's views, type into the edit box, submit through mCancelBtn, and read the
 * history chips. Each step lets 500 ms of looper time pass so that posted work runs. The tests
 * then read the URL the current web view was asked to load.
 */
package com.br.pl.browser.search

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.allViews
import com.br.pl.base.CGlobal
import com.br.pl.click
import com.br.pl.currentWebView
import com.br.pl.explore.containers.ExSearchContainer
import com.br.pl.idle
import com.br.pl.mutiwindows.MultiWindowsManager
import com.br.pl.startApp
import com.br.pl.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SearchViewTest : UsesTestApi() {

    private lateinit var activity: SecActivity

    /**
     * Each test starts a fresh SecActivity and lets looper time pass so home is laid out before a
     * search view opens.
     */
    @Before
    fun start() {
        activity = startApp()
        idle(500)
    }

    /**
     * Only shown views count, so hidden instances of the same type are passed over.
     */
    private fun <T : View> find(type: Class<T>) = allViews(activity.window.decorView).filterIsInstance(type).firstOrNull { it.isShown }

    private fun search() = find(SearchView::class.java)!!

    private fun fromHome(): SearchView {
        click(activity, R.id.v_search, 500)
        return search()
    }

    private fun fromTitle(): SearchView {
        click(MultiWindowsManager.mCurrentTab.webPageView!!.findViewById(R.id.web_title), 500)
        return search()
    }

    private fun type(s: SearchView, text: String) {
        s.mSearchEdit.setText(text)
        idle(500)
    }

    private fun submit(s: SearchView, text: String) {
        type(s, text)
        // With text typed, the tests expect mCancelBtn to open or search that text rather than
        // just close the view.
        click(s.mCancelBtn, 500)
    }

    private fun pageUrl() = currentWebView()!!.url

    /**
     * The chips sit two levels deep, as rows of TextViews inside the flow; a hidden flow counts as
     * no history.
     */
    private fun chips(s: SearchView): List<String> {
        val flow = s.findViewById<ViewGroup>(R.id.ll_search_history_flow)
        if (!flow.isShown) return emptyList()
        return (0 until flow.childCount).flatMap { i -> (flow.getChildAt(i) as ViewGroup).let { f -> (0 until f.childCount).map { (f.getChildAt(it) as TextView).text.toString() } } }
    }

    @Test
    fun opensFromHomeExploreAndPageTitle() {
        assertEquals("", fromHome().mSearchEdit.text.toString())
        activity.onBackPressed()
        idle(500)
        assertTrue(find(SearchView::class.java) == null)

        click(activity, R.id.bottom_menu_album, 500)
        waitFor(500) { find(ExSearchContainer::class.java) != null }
        click(find(ExSearchContainer::class.java)!!, 500)
        val s = search()
        // The explore container fills the box with a word, and submitting it unchanged searches
        // for it.
        assertEquals("weather", s.mSearchEdit.text.toString())
        click(s.mCancelBtn, 500)
        assertEquals("http://m.baidu.com/s?word=weather", pageUrl())

        assertEquals("weather", fromTitle().mSearchEdit.text.toString())
        submit(search(), "example.com/a")
        // Reopened from a title, the box holds the page URL with its scheme added and all of it
        // selected, so typing replaces it.
        val edit = fromTitle().mSearchEdit
        assertEquals("http://example.com/a", edit.text.toString())
        assertEquals(0, edit.selectionStart)
        assertEquals(edit.length(), edit.selectionEnd)
    }

    @Test
    fun typedPrefixShowsFiveSuggestionsAndTapSearchesIt() {
        val s = fromHome()
        // the typed text goes into the request whole
        type(s, "fish &")
        waitFor(500) { s.mSugListView.count > 0 }
        assertEquals(listOf("fish & chips"), s.mSugDatas.map { it.title })
        type(s, "we")
        waitFor(500) { s.mSugListView.count > 0 }
        assertEquals(listOf("weather", "weather today", "weather tomorrow", "weekend trips", "web browser"), s.mSugDatas.map { it.title })
        assertEquals(5, s.mSugListView.childCount)
        val row = s.mSugListView.getChildAt(1)
        assertEquals("weather today", (row as TextView).text.toString())
        // The second row is tapped by position, and its title is searched with the space encoded
        // as a plus.
        s.mSugListView.performItemClick(row, 1, 1)
        idle(500)
        assertEquals("http://m.baidu.com/s?word=weather+today", pageUrl())
    }

    @Test
    fun submittedTextOpensUrlDomainOrSearchInTheCurrentTab() {
        submit(fromHome(), "https://example.com/a?b=1")
        val page = MultiWindowsManager.mCurrentTab.webPageView
        assertEquals("https://example.com/a?b=1", pageUrl())

        val s = fromTitle()
        // The full-width full stop in the domain is read as a dot, and Enter submits as the button
        // does.
        type(s, "example。com/x")
        s.mSearchEdit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idle(500)
        assertEquals("http://example.com/x", pageUrl())

        submit(fromTitle(), "open source")
        assertEquals("http://m.baidu.com/s?word=open+source", pageUrl())
        // A one-word host that has a scheme is opened as is rather than searched; every load
        // reuses the tab's same page view.
        submit(fromTitle(), "http://intranet")
        assertEquals("http://intranet", pageUrl())
        assertSame(page, MultiWindowsManager.mCurrentTab.webPageView)
        assertTrue(page!!.isShown)
    }

    @Test
    fun hintInsertsAtCursorAndFastSearchSearchesOnItsSite() {
        val s = fromHome()
        type(s, "example")
        val hint = s.findViewById<TextView>(R.id.url_hints_3)
        assertTrue(hint.isShown)
        assertEquals(".com", hint.text.toString())
        // With the cursor after the seven letters, ".com" goes in there and the cursor ends at 7 +
        // 4 = 11.
        s.mSearchEdit.setSelection(7)
        click(hint, 500)
        assertEquals("example.com", s.mSearchEdit.text.toString())
        assertEquals(11, s.mSearchEdit.selectionStart)

        // Text containing a space hides the URL hints, and the third fast-search site searches the
        // words on that site.
        type(s, "open source")
        assertFalse(hint.isShown)
        val sites = s.findViewById<ViewGroup>(R.id.search_fast_container)
        click(sites.getChildAt(2), 500)
        assertEquals("https://www.zhihu.com/search?type=content&q=open+source", pageUrl())
    }

    @Test
    fun historyKeepsSearchedWordsAndClearEmptiesIt() {
        val home = fromHome()
        assertFalse(home.findViewById<View>(R.id.ll_search_history_contain).isShown)
        // Only searched words enter the history; the typed address stays out of the chips.
        submit(home, "football")
        submit(fromTitle(), "news")
        submit(fromTitle(), "example.com")
        var s = fromTitle()
        click(s.findViewById(R.id.search_clear_input_btn), 500)
        assertEquals(setOf("football", "news"), chips(s).toSet())

        val flow = s.findViewById<ViewGroup>(R.id.ll_search_history_flow).getChildAt(0) as ViewGroup
        click((0 until flow.childCount).map { flow.getChildAt(it) as TextView }.first { it.text == "football" }, 500)
        assertEquals("http://m.baidu.com/s?word=football", pageUrl())

        s = fromTitle()
        click(s.findViewById(R.id.search_clear_input_btn), 500)
        val clear = s.findViewById<View>(R.id.clear_btn_root)
        // The first click expands the clear button and the second empties the history.
        click(clear, 500)
        click(clear, 500)
        assertFalse(s.findViewById<View>(R.id.ll_search_history_contain).isShown)
        // shrunk again, the button no longer watches the page's touches
        val watching = ReflectionHelpers.getStaticField<Set<WeakReference<*>>>(CGlobal::class.java, "glTouchListeners")
        // The set holds weak references, so each referent is compared with the button.
        assertTrue(watching.none { it.get() === s.mClearSearchHistory })
        s.onBackPressed()
        idle(500)

        s = fromTitle()
        click(s.findViewById(R.id.search_clear_input_btn), 500)
        // A newly opened search view shows no chips, so the clearing was stored and not only
        // drawn.
        assertEquals(emptyList<String>(), chips(s))
        assertFalse(s.findViewById<View>(R.id.ll_search_history_contain).isShown)
    }
}
