package com.br.pl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start (see README): PApp and SecActivity under Robolectric, which plays the device,
 * against the API stand-in. Start-up runs, then the home, explore and mine pages are drawn to
 * PNG files in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : UsesTestApi() {

    @Test
    fun start() {
        println("API stand-in on 127.0.0.1:" + TestApi.server.port())
        val activity = startApp()
        // real time for the network, with the main looper's clock running along so that frames draw
        letTimePass(3000, stepMillis = 20, afterMillis = 6000)
        shot(activity.window.decorView, "home")
        click(activity, R.id.bottom_menu_album)
        letTimePass(2000, stepMillis = 20, afterMillis = 6000)
        shot(activity.window.decorView, "explore")
        click(activity, R.id.bottom_menu_mine)
        letTimePass(1000, stepMillis = 20, afterMillis = 6000)
        shot(activity.window.decorView, "mine")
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
