package com.br.pl.share

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.GridView
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.click
import com.br.pl.idle
import com.br.pl.startApp
import com.br.pl.viewIntent
import com.br.pl.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest : UsesTestApi() {

    @Test
    fun menuShareHandsThePageUrlToTheChooser() {
        val activity = startApp(viewIntent("http://share.example/page"))
        idle(1000)
        click(activity, R.id.web_nav_menu, 1000)
        val grid = activity.findViewById<GridView>(R.id.menu_items_grid)
        grid.performItemClick(grid.getChildAt(4), 4, 4)
        idle(1000)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("http://share.example/page", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pictureThatMediaStoreRefusesShowsShareError() {
        val activity = startApp()
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val picture = File(activity.cacheDir, "picture.png")
        picture.outputStream().use { Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ShareManager.shareImageWithSystem(activity, picture.path)
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.share_error) }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
