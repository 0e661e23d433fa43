/*
 * These Robolectric tests drive the app's download paths end to end: page downloads handed to the
 * in-app downloader, the download list on the mine page, the system DownloadManager path, and home
 * sites that fetch an app that is not installed. Each test starts the app with startApp and
 * triggers a download through DownloadManager or SysDownloadManager. It then polls with waitFor
 * until the item's status, a list row, a notification or an install intent shows the result. The
 * in-memory list from DownloadDataManager is shared state, and freshProcess empties it before each
 * test. The sec_download row and the file on disk are checked directly beside it. An install
 * counts as started when the next started activity is an ACTION_VIEW carrying the APK MIME type.
 */
package com.br.pl.download

import android.Manifest
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.base.storage.StorageHelper
import com.br.pl.data.databsae.DBManager
import com.br.pl.data.download.DownloadDataManager
import com.br.pl.home.nav.HomeNavItem
import com.br.pl.home.nav.USER_NAV_PREF_KEY
import com.br.pl.idle
import com.br.pl.startApp
import com.br.pl.waitFor
import com.sun.net.httpserver.HttpServer
import com.torlaren.secandroid.LauncherActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class DownloadTest : UsesTestApi() {

    companion object {
        /**
         * The package-archive MIME type. It is passed as the download's mimetype and must come
         * back as the install intent's type.
         */
        const val APK = "application/vnd.android.package-archive"
    }

    /**
     * The Robolectric application. Its shadow records started activities, granted permissions and
     * notifications for the assertions below.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** A fresh process's download list, as its fresh database holds. */
    @Before
    fun freshProcess() {
        // The list is cleared in place, so item() cannot find an entry left by an earlier test.
        // Because item() takes the first url match, an old entry would otherwise shadow the new
        // one.
        DownloadDataManager.getAllDownloads(app).clear()
    }

    /**
     * Returns the first entry whose url matches exactly, or null when there is none. The delete
     * test relies on that null.
     */
    private fun item(url: String) = DownloadDataManager.getAllDownloads(app).firstOrNull { it.url == url }

    private fun assertInstallStarted(fileName: String) {
        // nextStartedActivity removes the oldest recorded intent, so each call to this helper uses
        // up one started activity.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(APK, install.type)
        // Only the file name at the end of the data uri is checked, because the folder in front of
        // it depends on the storage setup. The uri is also the failure message.
        assertTrue(install.data.toString(), install.data.toString().endsWith("/$fileName"))
    }

    @Test
    fun pageDownloadAsksDownloadsListsAndInstalls() {
        // The process-wide HTTPS defaults are captured before the app runs, so the assertSame
        // checks below can prove the size lookup did not replace them.
        val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
        val sockets = HttpsURLConnection.getDefaultSSLSocketFactory()
        val activity = startApp()
        val url = "http://api.example/files/example-browser.apk"
        // as the web view's DownloadListener hands on the page's download
        DownloadManager.startDownloadFileToDownloads(activity, url, null, APK, 44)
        // The dialog's content line is filled in asynchronously once the size is known. For
        // example, the 44 bytes given above read as 44B.
        val size = activity.findViewById<TextView>(R.id.tv_alert_window_content)
        assertEquals("是否下载:example-browser.apk", activity.findViewById<TextView>(R.id.tv_alert_window_title).text.toString())
        waitFor(50) { size.text.toString() == "文件大小：44B" }
        // the size request leaves the app's other https connections their checks
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier())
        assertSame(sockets, HttpsURLConnection.getDefaultSSLSocketFactory())

        // Confirming the dialog starts the in-app download, which adds the list entry that
        // item(url) then finds.
        activity.findViewById<View>(R.id.ll_pop_sure).performClick()
        val item = item(url)!!
        // Polling item.status works only because the downloader updates this same list entry in
        // place.
        waitFor(50) { item.status == DownloadDataManager.STATUS_DOWNLOAD_SUCCESS }
        // The saved file must hold exactly the 44 bytes declared when the download began.
        assertEquals(44L, File(item.path).length())
        // The row is read straight from sec_download by id, so the stored name, status and path
        // are checked against the in-memory item.
        DBManager.getWriteableDb(app).rawQuery("select name, status, path from sec_download where id=?", arrayOf("${item.id}")).use {
            assertTrue(it.moveToFirst())
            assertEquals("example-browser.apk", it.getString(0))
            assertEquals(DownloadDataManager.STATUS_DOWNLOAD_SUCCESS, it.getInt(1))
            assertEquals(item.path, it.getString(2))
        }
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // The notification is picked by a title containing the name and 100%. The !! fails the
        // test on any notification that has no title.
        val notification = notifications.first { it.extras.getString("android.title")!!.contains("example-browser.apk 100%") }
        // A finished APK starts its install without a tap, so the install intent is already
        // waiting here.
        assertInstallStarted("example-browser.apk")

        // its notification, tapped: the host's launcher hands the intent on, and the list shows
        notification.contentIntent.send()
        // The intent sent by the notification is taken up by LauncherActivity. Building and
        // setting it up lets it start the app's own activity with that intent.
        Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The forwarded intent opens a second app activity, which must list this file first.
        val tapped = startApp(shadowOf(app).nextStartedActivity)
        waitFor(50) { tapped.findViewById<RecyclerView>(R.id.files_list_view)?.getChildAt(0)?.findViewById<TextView>(R.id.files_item_title)?.text == "example-browser.apk" }

        // The same list is reached from the first activity by the bottom "mine" tab and then its
        // downloads entry.
        activity.findViewById<View>(R.id.bottom_menu_mine).performClick()
        activity.findViewById<View>(R.id.mine_download).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.files_list_view)
        waitFor(50) { list.getChildAt(0)?.findViewById<TextView>(R.id.files_item_title)?.text == "example-browser.apk" }
    }

    @Test
    fun listPausesResumesOpensAndDeletes() {
        // a web server of the test's own: its first answer stops half way, so the download stays running;
        // it answers a range with the rest
        val picture = File("stubs/server/data/files/picture.png").readBytes()
        // Flips to false on the first response only, so only that response stalls after its first
        // chunk.
        val first = AtomicBoolean(true)
        // Keeps the first response open after 100 bytes until the finally block counts down, or
        // until 20 seconds pass.
        val hold = CountDownLatch(1)
        // Holds each request's Range header in arrival order, with null when the header is absent.
        // It is a thread-safe list because server threads write it.
        val ranges = CopyOnWriteArrayList<String?>()
        // Port 0 picks a free port, which is read back through web.address.port to build the url.
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets the resumed request be served while the first exchange is still
        // blocked on hold.
        web.executor = Executors.newCachedThreadPool()
        web.createContext("/") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            ranges.add(range)
            // Turns "bytes=N-" into N. For example, "bytes=100-" gives 100, and a missing header
            // gives 0.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            ex.responseHeaders.set("Content-Type", "image/png")
            // A range answer is 206 with Content-Range from..size-1/size, and its length is the
            // remaining size - from bytes. A plain answer is 200 with the full length.
            if (range != null) ex.responseHeaders.set("Content-Range", "bytes $from-${picture.size - 1}/${picture.size}")
            ex.sendResponseHeaders(if (range == null) 200 else 206, (picture.size - from).toLong())
            ex.responseBody.use {
                // The first exchange writes 100 bytes and flushes them, so the client sees
                // progress, then parks on hold.
                if (first.getAndSet(false)) {
                    it.write(picture, 0, 100)
                    it.flush()
                    hold.await(20, TimeUnit.SECONDS)
                }
                // Every later response, and the first once it is released, writes the picture from
                // `from` to its end.
                it.write(picture, from, picture.size - from)
            }
        }
        web.start()
        try {
            val activity = startApp()
            val url = "http://127.0.0.1:${web.address.port}/picture.png"
            // Starts the in-app downloader directly, without the confirmation dialog used in the
            // first test.
            DownloadManager.doDownloadWithDownloader(activity, url, null, "image/png", picture.size.toLong())
            val item = item(url)!!
            activity.findViewById<View>(R.id.bottom_menu_mine).performClick()
            activity.findViewById<View>(R.id.mine_download).performClick()
            val list = activity.findViewById<RecyclerView>(R.id.files_list_view)
            // A local function, so each call reads whatever row is currently bound at position 0.
            fun row() = list.getChildAt(0)
            // The row stays at 100 bytes received while the server holds the first response. 1.1KB
            // is the picture's full size as the row formats it.
            waitFor(50) { row()?.findViewById<TextView>(R.id.files_item_des)?.text == "正在下载 100B/1.1KB" }
            assertEquals("picture.png", row().findViewById<TextView>(R.id.files_item_title).text)

            row().performClick()
            // The status is checked right after the tap, with no wait, so pausing must happen
            // synchronously on the click.
            assertEquals(DownloadDataManager.STATUS_DOWNLOAD_PAUSED, item.status)
            // A second tap resumes the download. The next request carries a Range header starting
            // at the byte count already saved.
            row().performClick()
            waitFor(50) { item.status == DownloadDataManager.STATUS_DOWNLOAD_SUCCESS }
            // resumed where it was paused
            assertEquals(listOf(null, "bytes=100-"), ranges)
            // The whole file must equal the source, which shows the resumed bytes were appended
            // after the first 100.
            assertArrayEquals(picture, File(item.path).readBytes())

            // a finished picture opens in the photo viewer, as a plain file
            row().performClick()
            val photo = activity.findViewById<ImageView>(R.id.sec_photo_view)
            waitFor(50) { photo.drawable != null }
            // The export menu item is hidden when the viewer shows this plain file.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.sec_pho_menu_export).visibility)
            activity.findViewById<View>(R.id.sec_pho_menu_back).performClick()
            // Back removes the photo viewer's view from the hierarchy, which puts the list's row
            // back in reach.
            waitFor(50) { activity.findViewById<View>(R.id.sec_photo_view) == null }

            row().performLongClick()
            // A long press asks for confirmation with the delete_item text, formatted with the
            // file name.
            assertEquals(app.getString(R.string.delete_item, "picture.png"),
                    activity.findViewById<TextView>(R.id.tv_alert_window_content).text.toString())
            activity.findViewById<View>(R.id.ll_pop_sure).performClick()
            // Confirming removes the entry from the in-memory list, deletes the file and drops the
            // database row.
            assertNull(item(url))
            assertFalse(File(item.path).exists())
            DBManager.getWriteableDb(app).rawQuery("select id from sec_download where id=?", arrayOf("${item.id}")).use {
                assertFalse(it.moveToFirst())
            }
        } finally {
            // Runs even when an assertion fails. It releases the parked handler thread, then stops
            // the server without delay.
            hold.countDown()
            web.stop(0)
        }
    }

    @Test
    fun systemDownloadEnqueuesAndInstallsItsFinishedApk() {
        // shared storage, with its public folders in it as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The public directory is set to the storage root, so the request's destination is
        // expected to end in /Download/SecDownload/<name>.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Storage permissions are granted so the system download path is allowed to write to
        // shared storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = startApp()
        /** Starts the download; the id of the request it enqueued. */
        fun enqueue(): Long {
            SysDownloadManager.startSystemDownload(activity, "http://api.example/files/sec-browser.apk", null, APK, 46)
            // Stays -1 when the query returns no rows. The loop keeps the last row's id, which is
            // taken to be the request just enqueued.
            var id = -1L
            SysDownloadManager.manager.query(android.app.DownloadManager.Query()).use {
                while (it.moveToNext()) id = it.getLong(it.getColumnIndex(android.app.DownloadManager.COLUMN_ID))
            }
            return id
        }
        // one removed from the system's list before it ends is no longer downloading
        val removed = enqueue()
        // Removing a request alone does not reach the app. The change must be notified on that
        // download's uri, and idle() runs the main looper so the observer handles it.
        SysDownloadManager.manager.remove(removed)
        app.contentResolver.notifyChange(ContentUris.withAppendedId(SysDownloadManager.CONTENT_URI, removed), null)
        idle()
        val id = enqueue()
        // The second request gets a larger id, which shows a new request was enqueued rather than
        // the removed one being reused.
        assertTrue(id > removed)
        val request = shadowOf(SysDownloadManager.manager).getRequest(id)
        assertTrue(shadowOf(request).destination.toString().endsWith("/Download/SecDownload/sec-browser.apk"))

        // the system's DownloadManager finishes it and tells its observers
        shadowOf(request).totalSize = 46
        // The shadow request's sizes and status are set to mimic a finished download. The
        // notifyChange that follows makes the app's observer query it.
        shadowOf(request).bytesSoFar = 46
        shadowOf(request).status = android.app.DownloadManager.STATUS_SUCCESSFUL
        app.contentResolver.notifyChange(ContentUris.withAppendedId(SysDownloadManager.CONTENT_URI, id), null)
        // peekNextStartedActivity leaves the intent in place for assertInstallStarted to consume.
        waitFor(50) { shadowOf(app).peekNextStartedActivity() != null }
        assertInstallStarted("sec-browser.apk")
    }

    @Test
    fun homeSiteOpensAnInstalledAppAndFetchesAMissingOne() {
        val installed = "com.example.installed"
        // The package manager is made to resolve a launcher activity for the installed package and
        // to report that package as installed.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed)
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = installed; name = "$installed.Main" }
        })
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = installed })
        // Stores two user sites as a JSON array under USER_NAV_PREF_KEY in sec_nav. The first
        // names the installed package, and the second names one that is not installed.
        StorageHelper.putString("sec_nav", USER_NAV_PREF_KEY, JSONArray()
                .put(JSONObject().put("title", "Installed").put("url", "http://api.example/files/none.apk").put("pkg", installed))
                .put(JSONObject().put("title", "Example App").put("url", "http://api.example/files/example-browser.apk").put("pkg", "com.example.browser"))
                .toString())
        val activity = startApp()
        val nav = activity.findViewById<android.view.ViewGroup>(R.id.home_nav_container)
        // Looks only at the grid's direct children and picks the HomeNavItem whose label matches.
        fun site(label: String) = (0 until nav.childCount).map { nav.getChildAt(it) }.firstOrNull { it is HomeNavItem && it.label == label }
        waitFor(50) { site("Example App") != null }

        site("Installed")!!.performClick()
        // The installed package is launched through its main activity. Its url is not fetched.
        assertEquals("$installed.Main", shadowOf(app).nextStartedActivity.component!!.className)

        site("Example App")!!.performClick()
        // The missing package first shows a toast with the site's title, including its trailing
        // space, and then its APK is downloaded and installed.
        assertEquals("正在准备 Example App ", ShadowToast.getTextOfLatestToast())
        waitFor(50) { shadowOf(app).peekNextStartedActivity() != null }
        assertInstallStarted("example-browser.apk")
        // what was fetched can still be downloaded from a page
        DownloadManager.doDownloadWithDownloader(activity, "http://api.example/files/example-browser.apk", null, APK, 44)
        // The page download is looked up by the same url the site used, and must still reach
        // success.
        val again = item("http://api.example/files/example-browser.apk")!!
        waitFor(50) { again.status == DownloadDataManager.STATUS_DOWNLOAD_SUCCESS }
    }
}
