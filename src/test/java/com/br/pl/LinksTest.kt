/*
 * Checks two link entry points. A download link delivered at launch opens the download list page
 * once looper time passes. A web link sent to the running activity through newIntent loads into
 * the current tab's web view, which is then shown.
 */
package com.br.pl

import android.view.View
import com.br.pl.download.DownloadListPageView
import com.br.pl.mutiwindows.MultiWindowsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest : UsesTestApi() {

    @Test
    fun downloadLinkAtStartAndWebLinkWhileRunningOpenTheirPages() {
        val controller = Robolectric.buildActivity(SecActivity::class.java, viewIntent("sec://page.download/?id=1")).setup()
        val activity = controller.get()
        // Right after setup the list is still missing, so the page is built by work posted to the
        // main looper rather than by setup itself.
        assertNull(activity.findViewById(R.id.file_list_main))
        idle(1000)
        assertTrue(activity.findViewById<View>(R.id.file_list_main).parent is DownloadListPageView)

        controller.newIntent(viewIntent("https://link.example/page"))
        idle(1000)
        val page = MultiWindowsManager.mCurrentTab.webPageView!!
        assertEquals("https://link.example/page", shadowOf(page.mWebWrapper.webView).lastLoadedUrl)
        assertTrue(page.isShown)
    }
}
