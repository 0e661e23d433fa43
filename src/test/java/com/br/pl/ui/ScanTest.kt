package com.br.pl.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.currentWebView
import com.br.pl.idle
import com.br.pl.startApp
import com.br.pl.waitFor
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanTest : UsesTestApi() {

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

    @Test
    fun deniedCameraClosesTheScannerAndAScannedUrlOpensItsPage() {
        System.setProperty("sec.scan.image", qrImage("http://scan.example/page").path)
        val activity = startApp()
        idle(3000)
        activity.findViewById<View>(R.id.home_scan_btn).performClick()
        assertNotNull(activity.findViewById(R.id.zxingview))
        idle(3000)
        assertNull(activity.findViewById(R.id.zxingview))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ScanPopView.lastShowTs = 0L // the press after the 2 s debounce
        activity.findViewById<View>(R.id.home_scan_btn).performClick()
        waitFor(3000) { currentWebView()?.let { shadowOf(it).lastLoadedUrl } == "http://scan.example/page" }
        assertNull(activity.findViewById(R.id.zxingview))
    }
}
