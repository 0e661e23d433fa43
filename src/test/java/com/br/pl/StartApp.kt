package com.br.pl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The app's start (see README): PApp and SecActivity under Robolectric, which plays the device,
 * against the API stand-in. Start-up runs, then the home, explore and mine pages are drawn to
 * PNG files in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            println("API stand-in on 127.0.0.1:" + TestApi.server.port())
        }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(SecActivity::class.java).setup().get()
        settle(3000)
        shot(activity.window.decorView, "home")
        activity.findViewById<View>(R.id.bottom_menu_album).performClick()
        settle(2000)
        shot(activity.window.decorView, "explore")
        activity.findViewById<View>(R.id.bottom_menu_mine).performClick()
        settle(1000)
        shot(activity.window.decorView, "mine")
    }

    /** Real time for the network, with the main looper's clock running along so that frames draw. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    private fun shot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + file.absolutePath)
    }
}
