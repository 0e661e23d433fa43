/*
 * Checks the consent dialog, found by its title view, against the PApp.channel set before each
 * start. The default channel gets no dialog, while the tested channel shows it. Cancelling ends
 * the app through System.exit, and agreeing dismisses the dialog and keeps it away on the
 * following start.
 */
package com.br.pl

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest : UsesTestApi() {

    private fun start(channel: String): SecActivity {
        PApp.channel = channel
        return startApp().also { idle(1000) }
    }

    private fun title(activity: SecActivity) = activity.findViewById<TextView>(R.id.tv_alert_window_title)

    @Test
    fun consentShowsOnItsChannelUntilAgreedAndCancelEndsTheApp() {
        assertNull(title(start("default")))

        var activity = start("yingyongbao")
        assertEquals("服务协议和隐私政策", title(activity).text.toString())
        assertExits { click(activity, R.id.ll_pop_cancel) }

        activity = start("yingyongbao")
        click(activity, R.id.ll_pop_sure, 1000)
        assertNull(title(activity))
        assertNull(title(start("yingyongbao")))
    }
}
