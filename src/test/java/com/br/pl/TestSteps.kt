package com.br.pl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.FileProvider
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.base.sdkbaselib.network.http.def.DefaultHttp
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.mutiwindows.MultiWindowsManager
import com.br.pl.usercenter.AccountManager
import org.junit.Assert.fail
import org.junit.After
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.ServerSocket
import java.security.Permission
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

// The steps the tests share.

/**
 * A test class that starts the app extends this: the API stand-in runs, and the proxy is set before PApp starts.
 * Each test ends once the app's requests, workers and downloads have ended and what they posted has run,
 * so that none of it lands in the next test's set-up, which runs the main looper before the app is there.
 */
abstract class UsesTestApi {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    @After
    fun letTheAppsWorkEnd() {
        waitForNoRequests()
        waitWhile(3) { Thread.getAllStackTraces().keys.any { it.name == "FileDownloader" } }
        waitForWorkers()
    }
}

/** The intent the launcher starts the app with. */
fun launchIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
}

/** The intent a link to [url] starts the app with. */
fun viewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

/** SecActivity created, started, resumed and shown for [intent], as the system starts it; FileProvider's roots are this test's folders, as in a new process. */
fun startApp(intent: Intent = launchIntent()): SecActivity {
    clearFileProviderCache()
    return Robolectric.buildActivity(SecActivity::class.java, intent).setup().get()
}

/** Logged out, on the mine page, once the start's own requests (the auto-login's among them) have had their answers. */
fun startLoggedOutOnMinePage(): SecActivity {
    waitForNoRequests()
    AccountManager.logout()
    return startApp().also { click(it, R.id.bottom_menu_mine) }
}

/** Runs the main looper's tasks that are due once its clock has moved on by [millis]. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Lets real time pass for the network and the app's threads while the main looper runs, its clock moved on by [stepMillis] each turn, until [done] holds; fails after [seconds]. */
fun waitFor(stepMillis: Long = 0, seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        idle(stepMillis)
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Lets [millis] of real time pass as [waitFor] does, then moves the main looper's clock on by [afterMillis]. */
fun letTimePass(millis: Long, stepMillis: Long = 0, afterMillis: Long = 0) {
    val end = System.currentTimeMillis() + millis
    waitFor(stepMillis, seconds = (millis / 1000).toInt() + 10) { System.currentTimeMillis() >= end }
    idle(afterMillis)
}

/** Until [busy] has been false for [turns] turns of [waitFor] in a row, its clock moved on by [stepMillis] each turn. */
private fun waitWhile(turns: Int, stepMillis: Long = 0, busy: () -> Boolean) {
    var still = 0
    waitFor(stepMillis) {
        still = if (busy()) 0 else still + 1
        still == turns
    }
}

/** Until no HTTP call of the app has been in flight for ten turns of 50 ms in a row. */
fun waitForNoRequests() {
    val dispatcher = DefaultHttp.mOkHttpClient.dispatcher()
    waitWhile(10) {
        Thread.sleep(30)
        dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0
    }
}

/**
 * Until the app's worker threads (ThreadManager's) have had nothing to do for [turns] turns in a row,
 * the main looper's clock moved on by [stepMillis] each turn: what they posted, delayed or not, has run,
 * and so has the work that it started in turn.
 */
fun waitForWorkers(stepMillis: Long = 0, turns: Int = 3) {
    val workers = ReflectionHelpers.getStaticField<ThreadPoolExecutor>(ThreadManager::class.java, "mExecutor")
    waitWhile(turns, stepMillis) { workers.activeCount > 0 || workers.queue.isNotEmpty() }
}

/** Runs [action] with the API out of reach, its proxy a port where nothing listens, once the requests in flight have ended. */
fun withTheApiOutOfReach(action: () -> Unit) = withTheProxyAt(ServerSocket(0).use { it.localPort }, action)

/** Runs [action] with the app's proxy at [port] of this machine, once the requests in flight have ended. */
fun withTheProxyAt(port: Int, action: () -> Unit) {
    waitForNoRequests()
    val kept = System.getProperty("http.proxyPort")
    System.setProperty("http.proxyPort", port.toString())
    DefaultHttp.mOkHttpClient.connectionPool().evictAll()
    try {
        action()
    } finally {
        System.setProperty("http.proxyPort", kept)
        DefaultHttp.mOkHttpClient.connectionPool().evictAll()
    }
}

/** Clicks [view], then runs the main looper as [idle] does. */
fun click(view: View, millis: Long = 0) {
    view.performClick()
    idle(millis)
}

fun click(activity: Activity, id: Int, millis: Long = 0) = click(activity.findViewById<View>(id), millis)

/** A finger put on [view]'s centre, or [below] pixels lower, moved down by [drag] before it lifts, through the activity's touch dispatch. */
fun touch(activity: Activity, view: View, below: Float = 0f, drag: Float = 0f) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f + below
    val t = SystemClock.uptimeMillis()
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    if (drag != 0f) activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + drag, 0))
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + drag, 0))
}

fun type(activity: Activity, id: Int, text: String) {
    activity.findViewById<TextView>(id).text = text
}

fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true

/** [root] and every view inside it. */
fun allViews(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

/** The URL that the web view on screen was last asked to load, or null when no page is open. */
fun openedUrl(activity: Activity): String? =
    allViews(activity.window.decorView).filterIsInstance<WebView>().firstOrNull()?.let { shadowOf(it).lastLoadedUrl }

/** The web view of the current tab's page, if it has one. */
fun currentWebView() = MultiWindowsManager.mCurrentTab.webPageView?.mWebWrapper?.webView

/** FileProvider's roots, which it keeps for the whole sandbox while each test has folders of its own, made anew. */
private fun clearFileProviderCache() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

/** What the app's System.exit becomes under [assertExits], instead of ending the test JVM. */
private class ExitTrap : SecurityException()

/** Runs [action], which must end the app through System.exit. */
fun assertExits(action: () -> Unit) {
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw ExitTrap()
    })
    try {
        action()
        fail("the app did not exit")
    } catch (expected: ExitTrap) {
    } finally {
        System.setSecurityManager(null)
    }
}
