package com.br.pl.update

import android.content.Intent
import android.view.View
import android.widget.TextView
import apistub.ApiServer
import com.base.sdkbaselib.network.http.def.DefaultHttp
import com.belnera.Invoker
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.config.ConfigManager
import com.br.pl.idle
import com.br.pl.letTimePass
import com.br.pl.startApp
import com.br.pl.utils.FileUtils
import com.br.pl.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * An API stand-in of the tests' own, serving the stand-in's data with [edits] made to its config.
 * The JVM reaches one stand-in, through its proxy setting: it is pointed here until [stop], and the
 * app's connections kept alive to the other are dropped. (The downloader's may still reach the other,
 * which serves the same files.) A process keeps the first config it gets, so this sandbox's config
 * from earlier tests is dropped for the start to fetch this one.
 */
class UpdateApi(vararg edits: Pair<String, String>) {
    private val proxy = listOf("http.proxyHost", "http.proxyPort").associateWith { System.getProperty(it) }
    private val data = Files.createTempDirectory("api").toFile()
    private val server: ApiServer

    init {
        File("stubs/server/data").copyRecursively(data)
        val config = File(data, "config.json")
        config.writeText(edits.fold(config.readText()) { text, (from, to) -> text.replace(from, to) })
        server = ApiServer.start(0, data.toPath())
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        DefaultHttp.mOkHttpClient.connectionPool().evictAll()
        ConfigManager.mCurrentCfg = null
    }

    fun stop() {
        proxy.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        server.stop()
        data.deleteRecursively()
        DefaultHttp.mOkHttpClient.connectionPool().evictAll()
        ConfigManager.mCurrentCfg = null
    }
}

/** The app's start once its config is in, as with a config kept from an earlier run. */
fun startWhenConfigured(): SecActivity {
    waitFor(50) { ConfigManager.mCurrentCfg?.optString("latestVer") == "1001" }
    return startApp()
}

@RunWith(RobolectricTestRunner::class)
class UpdateTest : UsesTestApi() {

    companion object {
        private lateinit var api: UpdateApi

        @BeforeClass
        @JvmStatic
        fun startApi() {
            // a newer app that must be installed, and a newer plug-in for this app's version (1000) on
            api = UpdateApi("\"latestVer\": \"1000\"" to "\"latestVer\": \"1001\"",
                    "\"mustUpdateVer\": \"0\"" to "\"mustUpdateVer\": \"1001\"",
                    "\"latestPluginVer\": \"1000\"" to "\"latestPluginVer\": \"1001\"")
        }

        @AfterClass
        @JvmStatic
        fun stopApi() = api.stop()
    }

    @Test
    fun updateWithItsMd5ShowsAndInstallsAndThePluginGoesToTheHost() {
        Invoker.updatedPluginPath = null
        val app = RuntimeEnvironment.getApplication()
        val activity = startWhenConfigured()
        waitFor(50) { activity.findViewById<TextView>(R.id.update_tip)?.text == "A new version is ready." }

        // a forced update stays
        activity.findViewById<View>(R.id.iv_update_cancel).performClick()
        activity.onBackPressed()
        idle()
        assertTrue(activity.findViewById<View>(R.id.update_tip).isShown)

        activity.findViewById<View>(R.id.rl_update_btn).performClick()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith("/sec-browser.apk"))

        waitFor(50) { Invoker.updatedPluginPath != null }
        assertTrue(Invoker.updatedPluginPath.endsWith("/sec-plugin.apk"))
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateWrongMd5Test : UsesTestApi() {

    companion object {
        private lateinit var api: UpdateApi

        @BeforeClass
        @JvmStatic
        fun startApi() {
            // the stand-in gives the md5 of a file it serves, unless its address has a query
            api = UpdateApi("\"latestVer\": \"1000\"" to "\"latestVer\": \"1001\"",
                    "sec-browser.apk\"" to "sec-browser.apk?v=1001\"",
                    "\"latestMd5\": \"\"" to "\"latestMd5\": \"00000000000000000000000000000000\"")
        }

        @AfterClass
        @JvmStatic
        fun stopApi() = api.stop()
    }

    @Test
    fun updateWithAnotherMd5ShowsNothing() {
        val app = RuntimeEnvironment.getApplication()
        val activity = startWhenConfigured()
        val downloaded = File(FileUtils.getAviliableStoragePath(app, "download"), "sec-browser.apk")
        waitFor(50) { downloaded.exists() }
        letTimePass(500, stepMillis = 50)
        assertNull(activity.findViewById<View>(R.id.update_tip))
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateAtTheMinimumTest : UsesTestApi() {

    companion object {
        private lateinit var api: UpdateApi

        @BeforeClass
        @JvmStatic
        fun startApi() {
            // a newer app, while this app's version (1000) is the least that must be had
            api = UpdateApi("\"latestVer\": \"1000\"" to "\"latestVer\": \"1001\"",
                    "\"mustUpdateVer\": \"0\"" to "\"mustUpdateVer\": \"1000\"")
        }

        @AfterClass
        @JvmStatic
        fun stopApi() = api.stop()
    }

    @Test
    fun updateForAnAppAtTheLeastVersionCanBeClosed() {
        val activity = startWhenConfigured()
        waitFor(50) { activity.findViewById<TextView>(R.id.update_tip)?.text == "A new version is ready." }
        activity.findViewById<View>(R.id.iv_update_cancel).performClick()
        waitFor(50) { activity.findViewById<View>(R.id.update_tip) == null }
    }
}
