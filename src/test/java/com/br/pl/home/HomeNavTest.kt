/*
 * These tests cover the home grid of sites: which sites it shows, keeping cached server sites when
 * a refresh fails, opening pages, and adding, deleting and reordering user sites so the change
 * survives a restart. User sites are seeded as JSON under user_nav_pref_key in sec_nav before
 * startApp. Cells are read back sorted by pIndex. Drag and drop is driven by DragEvents built
 * through reflection and handed straight to a cell's handler. Each test starts with no history,
 * because the grid's History cell reflects the latest entry.
 */
package com.br.pl.home

import android.app.Activity
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.base.storage.StorageHelper
import com.br.pl.click
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.idle
import com.br.pl.openedUrl
import com.br.pl.startApp
import com.br.pl.touch
import com.br.pl.ui.navcontainer.NavBaseItem
import com.br.pl.ui.navcontainer.NavContainer
import com.br.pl.waitFor
import com.br.pl.waitForNoRequests
import com.br.pl.withTheApiOutOfReach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class HomeNavTest : UsesTestApi() {

    /** The database is new for each test: so is the latest history entry a process keeps, which the grid's history site shows. */
    @Before
    fun noLatestHistory() {
        HistoryDataManager.deleteAllHistory(RuntimeEnvironment.getApplication())
    }

    private fun cells(activity: Activity): List<NavBaseItem> {
        val grid = activity.findViewById<NavContainer>(R.id.home_nav_container)
        // Cells are sorted by pIndex, so title lists compare in grid order rather than child
        // order.
        return (0 until grid.childCount).map { grid.getChildAt(it) as NavBaseItem }.sortedBy { it.pIndex }
    }

    private fun titles(activity: Activity) =
        cells(activity).map { it.findViewById<TextView>(R.id.na_item_title).text.toString() }

    private fun cell(activity: Activity, title: String) =
        cells(activity).first { it.findViewById<TextView>(R.id.na_item_title).text == title }

    private fun drag(target: View, action: Int) {
        // DragEvent has no public factory or setter, so obtain() and the mAction field are reached
        // through reflection.
        val event = ReflectionHelpers.callStaticMethod<DragEvent>(DragEvent::class.java, "obtain")
        ReflectionHelpers.setField(event, "mAction", action)
        // as the window's drag focus hands it over
        ReflectionHelpers.callInstanceMethod<Boolean>(target, "callDragEventHandler", ClassParameter.from(DragEvent::class.java, event))
    }

    private fun saveUserSites(vararg titles: String) {
        val sites = titles.joinToString(",") { "{\"title\":\"$it\",\"url\":\"http://$it.example/\",\"icon\":\"\",\"pkg\":\"\"}" }
        StorageHelper.putString("sec_nav", "user_nav_pref_key", "[$sites]")
    }

    @Test
    fun gridShowsTheServerSitesMarkedForHome() {
        val activity = startApp()
        waitFor(20) { titles(activity).isNotEmpty() }
        // The server's home sites are followed by the History cell and the add cell, whose title
        // is "添加".
        assertEquals(listOf("Example", "News", "Videos", "Nearby", "History", "添加"), titles(activity))
        // The cached server list holds Videos but not Mail.
        val cached = StorageHelper.getString("sec_nav", "user_nav_cloud_pref_key")!!
        assertTrue(cached.contains("Videos") && !cached.contains("Mail"))
    }

    @Test
    fun cachedSitesStayWhenTheRefreshFails() {
        waitFor(20) { titles(startApp()).isNotEmpty() }
        withTheApiOutOfReach {
            // Starting twice checks that the first failed refresh did not wipe the cached sites.
            repeat(2) {
                val again = startApp()
                // Lets the failing refresh finish before the titles are checked.
                waitForNoRequests()
                waitFor(20) { titles(again).isNotEmpty() }
                assertEquals(listOf("Example", "News", "Videos", "Nearby", "History", "添加"), titles(again))
            }
        }
    }

    @Test
    fun tappingASiteOpensItsPage() {
        val activity = startApp()
        waitFor(20) { titles(activity).isNotEmpty() }
        click(cell(activity, "Nearby"))
        // Nearby opens the explore page in place of a web page.
        assertTrue(activity.findViewById<View>(R.id.explore_list).isShown)

        click(activity, R.id.bottom_menu_home)
        click(cell(activity, "News"))
        assertEquals("http://news.example.com/", openedUrl(activity))
    }

    @Test
    fun siteAddedByNameAndUrlComesFirstAndIsKept() {
        // Nine user sites, so adding one more reaches ten.
        saveUserSites("s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9")
        val activity = startApp()
        waitFor(20) { titles(activity).isNotEmpty() }
        assertEquals("添加", titles(activity).last())
        click(cells(activity).last())
        activity.findViewById<EditText>(R.id.input_url_website_name).setText("Docs")
        activity.findViewById<EditText>(R.id.input_url_website_url).setText("www.docs.example.com")
        // The new site is inserted first. With ten sites the add cell is no longer shown.
        click(activity, R.id.input_url_tv_sure)
        // ten sites: the add cell goes
        assertEquals(listOf("Docs", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9"), titles(activity))

        val again = startApp()
        waitFor(20) { titles(again).isNotEmpty() }
        assertEquals("Docs", titles(again)[0])
        click(cell(again, "Docs"))
        assertEquals("http://www.docs.example.com", openedUrl(again))
    }

    @Test
    fun deleteAndReorderAreKept() {
        saveUserSites("a", "b", "c", "d")
        val activity = startApp()
        waitFor(20) { titles(activity).isNotEmpty() }
        // Counts cells whose delete mark is visible, which is how edit mode shows.
        fun marks() = cells(activity).count { it.findViewById<View>(R.id.na_item_del).isShown }
        cell(activity, "b").performLongClick()
        // A long press on one site marks all four user sites. The add cell has no mark.
        assertEquals(4, marks())
        // the next touch, on a blank part of the page, ends edit mode
        Runtime.getRuntime().gc()
        val grid = activity.findViewById<View>(R.id.home_nav_container)
        // The touch lands 40 below the grid's vertical middle, which this test treats as a blank
        // part of the page.
        touch(activity, grid, grid.height / 2f + 40)
        idle()
        assertEquals(0, marks())
        cell(activity, "b").performLongClick()
        // Touching a delete mark removes that site right away. The remaining order is kept and the
        // add cell stays last.
        touch(activity, cell(activity, "b").findViewById(R.id.na_item_del))
        idle()
        assertEquals(listOf("a", "c", "d", "添加"), titles(activity))

        val d = cell(activity, "d")
        // The long press on d starts the drag. Entering a moves d ahead of it, and ending the drag
        // keeps the new order.
        d.performLongClick()
        drag(cell(activity, "a"), DragEvent.ACTION_DRAG_ENTERED)
        drag(d, DragEvent.ACTION_DRAG_ENDED)
        assertEquals(listOf("d", "a", "c", "添加"), titles(activity))
        // a drag from elsewhere, not from a long press, passes over a site
        drag(cell(activity, "c"), DragEvent.ACTION_DRAG_ENTERED)
        // This drag did not begin with a long press, so passing over c leaves the order as it was.
        assertEquals(listOf("d", "a", "c", "添加"), titles(activity))

        val again = startApp()
        waitFor(20) { titles(again).isNotEmpty() }
        // A fresh start reads the same order back from storage.
        assertEquals(listOf("d", "a", "c", "添加"), titles(again))
    }

    @Test
    fun deletingTheLastSiteLeavesTheAddCell() {
        saveUserSites("a")
        val activity = startApp()
        waitFor(20) { titles(activity).isNotEmpty() }
        cell(activity, "a").performLongClick()
        // Removing the only user site leaves just the add cell.
        click(cell(activity, "a").findViewById<View>(R.id.na_item_del))
        assertEquals(listOf("添加"), titles(activity))
    }
}
