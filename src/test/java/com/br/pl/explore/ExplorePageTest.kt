/*
 * These tests cover the explore page: the bundled sections it shows first, the server sections
 * stored by the start-up getExplore request, the sites' icons, grid measuring, and taps on hot
 * words and ads. What is on screen is read as the text of every shown TextView under explore_list.
 * Whether server data has arrived is read from the string stored under
 * KEY_EXPLORE_LOCAL_LIST_DATA. Loads are asynchronous, so steps poll with waitFor.
 * waitForNoRequests lets pending requests settle before stored state is changed or icons are
 * checked.
 */
package com.br.pl.explore

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.allViews
import com.br.pl.base.storage.StorageHelper
import com.br.pl.browser.UrlIconManager
import com.br.pl.explore.containers.ExAdContainer
import com.br.pl.explore.containers.ExRecommendSiteItemView
import com.br.pl.explore.containers.ExRecommendSiteVo
import com.br.pl.openedUrl
import com.br.pl.startApp
import com.br.pl.ui.navcontainer.NavContainer
import com.br.pl.ui.sectioncontainer.SectionContainer
import com.br.pl.waitFor
import com.br.pl.waitForNoRequests
import com.bumptech.glide.Glide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExplorePageTest : UsesTestApi() {

    /**
     * The stored explore list as a string. The tests treat an empty string as nothing stored.
     */
    private fun stored() = StorageHelper.getString("sec_explore_list", ExploreDataMapper.KEY_EXPLORE_LOCAL_LIST_DATA)

    /**
     * Only shown TextViews count, so texts in hidden sections do not appear in the result.
     */
    private fun texts(activity: Activity) = allViews(activity.findViewById(R.id.explore_list))
        .filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Opens the explore page once the start's getExplore has stored the server's sections. */
    private fun startOnServerSections(): Activity {
        val activity = startApp()
        // Waits for the server sections to be stored before the tab is opened, so the page builds
        // from them.
        waitFor(20) { stored().isNotEmpty() }
        activity.findViewById<View>(R.id.bottom_menu_album).performClick()
        waitFor(20) { texts(activity).contains("Sites from the server") }
        return activity
    }

    @Test
    fun showsTheBundledSectionsThenTheServersOnTheNextShow() {
        val activity = startApp()
        waitFor(20) { stored().isNotEmpty() }
        // as on a first start whose getExplore has not answered yet: no answer (an earlier show's
        // among them) is still on its way to store the server's sections again
        waitForNoRequests()
        // Emptying the stored list makes the next show fall back to the bundled sections.
        StorageHelper.putString("sec_explore_list", ExploreDataMapper.KEY_EXPLORE_LOCAL_LIST_DATA, "")
        val tab = activity.findViewById<View>(R.id.bottom_menu_album)
        tab.performClick()
        waitFor(20) { texts(activity).contains("Recommended sites") }
        assertTrue(texts(activity).containsAll(listOf("Weather today", "Tools", "Mail")))

        // That show starts a fresh getExplore request, whose answer stores the server sections
        // again.
        waitFor(20) { stored().isNotEmpty() }
        // tapping the explore tab again refreshes the page
        tab.performClick()
        waitFor(20) { texts(activity).contains("Sites from the server") }
        assertTrue(texts(activity).containsAll(listOf("搜索:weather", "server news", "Docs")))
        // The bundled heading is gone, so the server sections replace the bundled ones instead of
        // being added to them.
        assertTrue("Recommended sites" !in texts(activity))
        // the sites' icons come through getIconBase64 and are kept
        waitFor(20) { UrlIconManager.getUrlIconFile("http://shop.example.org/") != null }
    }

    @Test
    fun siteCellBoundToAnotherSiteLeavesTheEarlierIconToItsSite() {
        // A test site with a url and a host, which is the data the cell uses to look up its icon.
        fun site(url: String, host: String) = ExRecommendSiteVo.ItemVo(url).also { it.url = url; it.host = host }
        // The cell is built from the application context, outside any list or activity.
        val cell = ExRecommendSiteItemView(RuntimeEnvironment.getApplication())
        val icon = cell.findViewById<ImageView>(R.id.rs_item_icon)
        // the list scrolls: the cell shows another site before the first one's icon comes
        cell.update(site("http://first.example/", "www.example.com"))
        // Rebinding comes before the first site's icon request has answered, as it does when a
        // list scrolls.
        cell.update(site("http://second.example/", "none.example"))
        val shown = icon.drawable
        waitForNoRequests()
        // Once requests settle, only the first site has a kept icon file. The second has none.
        assertNotNull(UrlIconManager.getUrlIconFile("http://first.example/"))
        assertNull(UrlIconManager.getUrlIconFile("http://second.example/"))
        // The drawable shown for the second site is not replaced when the first site's icon
        // arrives later.
        assertSame(shown, icon.drawable)
    }

    @Test
    fun gridsFillTheWidthTheirParentAllowsBeforeAnyLayout() {
        val context = RuntimeEnvironment.getApplication()
        for (grid in listOf(NavContainer(context), SectionContainer(context))) {
            grid.addView(View(context))
            // Measured with at most 500 wide and an unspecified height, before any layout. The
            // grid takes the full 500 and gives its child 100, one fifth of that width.
            grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            assertEquals(500, grid.measuredWidth)
            assertEquals(100, grid.getChildAt(0).measuredWidth)
        }
    }

    @Test
    fun hotWordOpensItsSearch() {
        val activity = startOnServerSections()
        allViews(activity.findViewById(R.id.explore_list))
            .first { it.id == R.id.hw_item_title && (it as TextView).text == "fish & chips" }.performClick()
        waitFor(20) { openedUrl(activity) != null }
        // The search url form-encodes the word, so a space becomes + and & becomes %26.
        assertEquals("http://m.baidu.com/s?word=fish+%26+chips", openedUrl(activity))
    }

    @Test
    fun adSpaceShowsTheStandInsAdAndOpensItsUrl() {
        // Glide outlives a test in the sandbox, and a load that an earlier test left pending
        // would hold this one
        Glide.tearDown()
        val activity = startOnServerSections()
        // Picks the first ad container anywhere in the list's view tree.
        val ad = allViews(activity.findViewById(R.id.explore_list)).filterIsInstance<ExAdContainer>().first()
        waitFor(20) { ad.findViewById<ImageView>(R.id.ex_ad_img).drawable != null }
        ad.performClick()
        waitFor(20) { openedUrl(activity) != null }
        assertEquals("http://ads.example.com/landing", openedUrl(activity))
    }
}
