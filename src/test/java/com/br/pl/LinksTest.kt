package com.br.pl

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.br.pl.download.DownloadListPageView
import com.br.pl.mutiwindows.MultiWindowsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun downloadLinkAtStartAndWebLinkWhileRunningOpenTheirPages() {
        val controller = Robolectric.buildActivity(SecActivity::class.java, view("sec://page.download/?id=1")).setup()
        val activity = controller.get()
        assertNull(activity.findViewById(R.id.file_list_main))
        idle()
        assertTrue(activity.findViewById<View>(R.id.file_list_main).parent is DownloadListPageView)

        controller.newIntent(view("https://link.example/page"))
        idle()
        val page = MultiWindowsManager.mCurrentTab.webPageView!!
        assertEquals("https://link.example/page", shadowOf(page.mWebWrapper.getMWebView()).lastLoadedUrl)
        assertTrue(page.isShown)
    }
}
