package com.br.pl.home

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.br.pl.R
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.SecActivity
import com.br.pl.TestApi
import com.br.pl.base.storage.StorageHelper
import com.br.pl.home.HomeNavSteps.openedUrl
import com.br.pl.home.HomeNavSteps.startApp
import com.br.pl.home.HomeNavSteps.tap
import com.br.pl.home.HomeNavSteps.waitFor
import com.br.pl.ui.navcontainer.NavBaseItem
import com.br.pl.ui.navcontainer.NavContainer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Steps through the app as a person takes them, shared by the home and explore tests. */
object HomeNavSteps {
    /** Starts the app from its launcher intent, as a person does. */
    fun startApp(): SecActivity {
        val app = RuntimeEnvironment.getApplication()
        // the database is new for each test: so is the latest history entry a process keeps
        HistoryDataManager.deleteAllHistory(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SecActivity::class.java, launch).setup().get()
    }

    /** Lets time pass, real for the network and the main looper's for the UI, until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** [root] and every view inside it. */
    fun allViews(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** The URL that the page's web view was last asked to load, or null when no page is open. */
    fun openedUrl(activity: Activity): String? =
        allViews(activity.window.decorView).filterIsInstance<WebView>().firstOrNull()?.let { shadowOf(it).lastLoadedUrl }

    /** A tap at the middle of [v], or [dy] pixels below its bottom, through the activity's own touch dispatch. */
    fun tap(activity: Activity, v: View, dy: Int = -v.height / 2) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height + dy.toFloat()
        val t = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeNavTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    private fun cells(activity: Activity): List<NavBaseItem> {
        val grid = activity.findViewById<NavContainer>(R.id.home_nav_container)
        return (0 until grid.childCount).map { grid.getChildAt(it) as NavBaseItem }.sortedBy { it.pIndex }
    }

    private fun titles(activity: Activity) =
        cells(activity).map { it.findViewById<TextView>(R.id.na_item_title).text.toString() }

    private fun cell(activity: Activity, title: String) =
        cells(activity).first { it.findViewById<TextView>(R.id.na_item_title).text == title }

    private fun drag(target: View, action: Int) {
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
        waitFor { titles(activity).isNotEmpty() }
        assertEquals(listOf("Example", "News", "Videos", "Nearby", "History", "添加"), titles(activity))
        val cached = StorageHelper.getString("sec_nav", "user_nav_cloud_pref_key")!!
        assertTrue(cached.contains("Videos") && !cached.contains("Mail"))
    }

    @Test
    fun tappingASiteOpensItsPage() {
        val activity = startApp()
        waitFor { titles(activity).isNotEmpty() }
        cell(activity, "Nearby").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<View>(R.id.explore_list).isShown)

        activity.findViewById<View>(R.id.bottom_menu_home).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        cell(activity, "News").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://news.example.com/", openedUrl(activity))
    }

    @Test
    fun siteAddedByNameAndUrlComesFirstAndIsKept() {
        saveUserSites("s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9")
        val activity = startApp()
        waitFor { titles(activity).isNotEmpty() }
        assertEquals("添加", titles(activity).last())
        cells(activity).last().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.input_url_website_name).setText("Docs")
        activity.findViewById<EditText>(R.id.input_url_website_url).setText("www.docs.example.com")
        activity.findViewById<View>(R.id.input_url_tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // ten sites: the add cell goes
        assertEquals(listOf("Docs", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9"), titles(activity))

        val again = startApp()
        waitFor { titles(again).isNotEmpty() }
        assertEquals("Docs", titles(again)[0])
        cell(again, "Docs").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://www.docs.example.com", openedUrl(again))
    }

    @Test
    fun deleteAndReorderAreKept() {
        saveUserSites("a", "b", "c", "d")
        val activity = startApp()
        waitFor { titles(activity).isNotEmpty() }
        fun marks() = cells(activity).count { it.findViewById<View>(R.id.na_item_del).isShown }
        cell(activity, "b").performLongClick()
        assertEquals(4, marks())
        // the next touch, on a blank part of the page, ends edit mode
        Runtime.getRuntime().gc()
        tap(activity, activity.findViewById(R.id.home_nav_container), 40)
        assertEquals(0, marks())
        cell(activity, "b").performLongClick()
        tap(activity, cell(activity, "b").findViewById(R.id.na_item_del))
        assertEquals(listOf("a", "c", "d", "添加"), titles(activity))

        val d = cell(activity, "d")
        d.performLongClick()
        drag(cell(activity, "a"), DragEvent.ACTION_DRAG_ENTERED)
        drag(d, DragEvent.ACTION_DRAG_ENDED)
        assertEquals(listOf("d", "a", "c", "添加"), titles(activity))

        val again = startApp()
        waitFor { titles(again).isNotEmpty() }
        assertEquals(listOf("d", "a", "c", "添加"), titles(again))
    }

    @Test
    fun deletingTheLastSiteLeavesTheAddCell() {
        saveUserSites("a")
        val activity = startApp()
        waitFor { titles(activity).isNotEmpty() }
        cell(activity, "a").performLongClick()
        cell(activity, "a").findViewById<View>(R.id.na_item_del).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("添加"), titles(activity))
    }
}
