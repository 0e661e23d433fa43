/*
 * Opens a URL through a VIEW intent, then checks how the page view reacts to page events. The
 * checks cover the header title and icon, back and forward over history, the history store and the
 * error page. They also cover full-screen custom views, download prompts, favourites from the
 * menu, the JavaScript bridge and jump links. open keeps the current tab's web view in a field,
 * and the client getters read whatever clients the shadow holds at each use.
 */
package com.br.pl.browser.view

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.browser.UrlIconManager
import com.br.pl.browser.menus.BrowserMenuVo
import com.br.pl.click
import com.br.pl.config.ConfigManager
import com.br.pl.currentWebView
import com.br.pl.data.historyfav.FavDataManager
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.idle
import com.br.pl.mutiwindows.MultiWindowsManager
import com.br.pl.startApp
import com.br.pl.viewIntent
import com.br.pl.waitFor
import com.br.pl.waitForNoRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The browser page as the app opens it for a VIEW intent. The web view loads nothing here: each test
 * plays the page's part through the clients the wrapper set on it.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageViewTest : UsesTestApi() {

    private lateinit var activity: SecActivity
    private lateinit var webView: NEWebWrapper.XWebView

    /**
     * The second of looper time lets the posted page creation finish, so currentWebView is
     * non-null afterwards.
     */
    private fun open(url: String) {
        activity = startApp(viewIntent(url))
        idle(1000)
        webView = currentWebView()!!
    }

    private fun view(id: Int) = activity.findViewById<View>(id)

    private val client get() = shadowOf(webView).webViewClient
    private val chrome get() = shadowOf(webView).webChromeClient

    @Test
    fun viewIntentLoadsUrlAndHeaderShowsPageTitleAndIcon() {
        open("http://a.example/page")
        assertEquals("http://a.example/page", shadowOf(webView).lastLoadedUrl)

        chrome.onReceivedTitle(webView, "页面 A")
        val icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        chrome.onReceivedIcon(webView, icon)
        assertEquals("页面 A", (view(R.id.web_title) as TextView).text.toString())
        assertSame(icon, webView.mCurrentIcon)
        assertTrue((view(R.id.web_fav_img) as ImageView).drawable is BitmapDrawable)
        // The icon is also stored per origin, looked up here by scheme and host with a trailing
        // slash.
        assertNotNull(UrlIconManager.getUrlIconFile("http://a.example/"))
    }

    @Test
    fun bottomBackAndForwardWalkPageHistoryAndBackAtFirstPageClosesIt() {
        open("http://a.example/1")
        // Two history entries leave the second as current, and the nav buttons then move the
        // shadow's current entry.
        shadowOf(webView).pushEntryToHistory("http://a.example/1")
        shadowOf(webView).pushEntryToHistory("http://a.example/2")

        view(R.id.web_nav_left).performClick()
        assertEquals("http://a.example/1", webView.url)
        view(R.id.web_nav_right).performClick()
        assertEquals("http://a.example/2", webView.url)

        val page = MultiWindowsManager.mCurrentTab.webPageView!!
        // From the second entry, the first back reaches page one and the second, with nothing
        // behind it, removes the page view from the tab.
        view(R.id.web_nav_left).performClick()
        view(R.id.web_nav_left).performClick()
        idle(1000)
        assertNull(page.parent)
        assertNull(MultiWindowsManager.mCurrentTab.webPageView)
    }

    @Test
    fun finishedPageLandsInHistory() {
        open("http://a.example/read")
        client.onPageStarted(webView, "http://a.example/read", null)
        client.onPageFinished(webView, "http://a.example/read")
        // The first entry returned is expected to be the page just finished.
        val latest = HistoryDataManager.getHistory(activity, "", Int.MAX_VALUE, 1)[0]
        assertEquals("http://a.example/read", latest.url)
    }

    @Test
    fun loadErrorShowsErrorPageRefreshHidesItAndNetworkErrorsRecommendApp() {
        open("http://down.example/")
        client.onPageStarted(webView, "http://down.example/", null)
        client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "net::ERR_FAILED", "http://down.example/")
        client.onPageFinished(webView, "http://down.example/")
        assertTrue(view(R.id.web_error_tip).isShown)
        assertEquals("net::ERR_FAILED", (view(R.id.web_err_reason_tip) as TextView).text.toString())
        // A failed page stays out of history even though onPageFinished ran.
        assertTrue(HistoryDataManager.getHistory(activity, "", Int.MAX_VALUE, 10).none { it.url == "http://down.example/" })

        view(R.id.web_err_refresh_btn).performClick()
        assertFalse(view(R.id.web_error_tip).isShown)
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // the config's "wer" comes from the API stand-in
        waitFor(1000) { ConfigManager.mCurrentCfg != null }
        // With the config loaded, a timeout shows the app recommendation in place of the refresh
        // button.
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "net::ERR_CONNECTION_TIMED_OUT", "http://down.example/")
        assertTrue(view(R.id.web_err_recm).isShown)
        assertFalse(view(R.id.web_err_refresh_btn).isShown)
    }

    @Test
    fun customViewGoesFullScreenAndBackLeavesIt() {
        open("http://video.example/")
        var hidden = false
        val video = View(activity)
        // The callback only records that the page was told to hide its view, which back must
        // trigger.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        idle(1000)
        assertTrue(video.isShown)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        activity.onBackPressed()
        idle(1000)
        assertNull(video.parent)
        assertTrue(hidden)
        // Leaving full screen restores portrait, and the page URL is left as it was.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals("http://video.example/", webView.url)
    }

    @Test
    fun downloadRequestReachesDownloadManager() {
        open("http://api.example/")
        // The file name is taken from the Content-Disposition value and appears after the dialog's
        // prompt text.
        shadowOf(webView).downloadListener.onDownloadStart("http://api.example/files/notes.txt", "",
                "attachment; filename=notes.txt", "text/plain", 10)
        idle(1000)
        assertEquals("是否下载:notes.txt", (view(R.id.tv_alert_window_title) as TextView).text.toString())
    }

    @Test
    fun menuCollectAddsThenRemovesFavourite() {
        // The nanosecond suffix gives each run its own URL, so no stored favourite starts it
        // starred.
        val url = "http://fav.example/" + System.nanoTime()
        open(url)
        fun collect(starred: Boolean) {
            click(activity, R.id.web_nav_menu, 1000)
            val grid = view(R.id.menu_items_grid) as GridView
            // The second menu item is the favourite toggle; its icon is polled because the starred
            // state settles later.
            val item = grid.adapter.getItem(1) as BrowserMenuVo
            waitFor(1000, seconds = 5) { (item.icon == R.drawable.ic_bm_fav_checked) == starred }
            assertEquals(starred, item.icon == R.drawable.ic_bm_fav_checked)
            grid.performItemClick(grid.getChildAt(1), 1, 1)
            idle(1000)
            // Tapping an item closes the menu, so each call opens a fresh one.
            assertFalse(grid.isAttachedToWindow)
        }
        collect(false)
        assertEquals(url, FavDataManager.getIFInFav(activity, url)!!.url)
        collect(true)
        assertNull(FavDataManager.getIFInFav(activity, url))
    }

    @Test
    fun pageBridgeFetchesOnlyThePagesOwnOriginForAPlainFunctionName() {
        open("http://a.example/")
        // The bridge is the object registered as SecBridge, called directly as page script would
        // call it.
        val bridge = shadowOf(webView).getJavascriptInterface("SecBridge") as SecBridge
        val config = "http://api.example/jsonApi?cmd=config"
        // another origin's answer is not the page's to read
        bridge.getData(config, "cb")
        idle()
        webView.loadUrl("http://api.example/")
        // a script where the function's name goes
        bridge.getData(config, "alert(1);cb")
        idle()
        waitForNoRequests()
        // Neither call may run a callback, so after the requests end the last load is still the
        // plain page.
        assertEquals("http://api.example/", shadowOf(webView).lastLoadedUrl)

        bridge.getData(config, "cb")
        // The page's own origin with a plain name gets the answer back as a javascript: URL
        // calling cb with a JSON string.
        waitFor { shadowOf(webView).lastLoadedUrl.startsWith("javascript:cb(\"{") }
    }

    @Test
    fun jumpLinksOpenTheirUrlAndSystemSettings() {
        open("http://a.example/")
        // gotoUrl carries its target URL-encoded in p and loads it decoded; handled jump links
        // return true, while plain http returns false.
        assertTrue(client.shouldOverrideUrlLoading(webView, "jump://m=gotoUrl&p=http%3A%2F%2Fb.example%2Fx%3Fy%3D1"))
        assertEquals("http://b.example/x?y=1", shadowOf(webView).lastLoadedUrl)

        assertTrue(client.shouldOverrideUrlLoading(webView, "jump://m=openSettings"))
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://c.example/"))
    }
}
