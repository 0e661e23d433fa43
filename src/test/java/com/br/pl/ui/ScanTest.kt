package com.br.pl.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.TestApi
import com.br.pl.mine.MineApp.waitFor
import com.br.pl.mutiwindows.MultiWindowsManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The camera's frame: a QR code holding [text]. */
    private fun qrImage(text: String): File {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) {
            bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        val file = File(app.cacheDir, "qr.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun deniedCameraClosesTheScannerAndAScannedUrlOpensItsPage() {
        System.setProperty("sec.scan.image", qrImage("http://scan.example/page").path)
        val activity = Robolectric.buildActivity(SecActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.home_scan_btn).performClick()
        assertNotNull(activity.findViewById(R.id.zxingview))
        idle()
        assertNull(activity.findViewById(R.id.zxingview))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ScanPopView.lastShowTs = 0L // the press after the 2 s debounce
        activity.findViewById<View>(R.id.home_scan_btn).performClick()
        waitFor {
            idle()
            MultiWindowsManager.mCurrentTab.webPageView?.let { shadowOf(it.mWebWrapper.getMWebView()).lastLoadedUrl } == "http://scan.example/page"
        }
        assertNull(activity.findViewById(R.id.zxingview))
    }
}
