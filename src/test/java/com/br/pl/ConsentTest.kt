package com.br.pl

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    /** What the app's System.exit becomes here, instead of ending the test JVM. */
    private class ExitTrap : SecurityException()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun start(channel: String): SecActivity {
        PApp.channel = channel
        return Robolectric.buildActivity(SecActivity::class.java).setup().get().also { idle() }
    }

    private fun title(activity: SecActivity) = activity.findViewById<TextView>(R.id.tv_alert_window_title)

    @Test
    fun consentShowsOnItsChannelUntilAgreedAndCancelEndsTheApp() {
        assertNull(title(start("default")))

        var activity = start("yingyongbao")
        assertEquals("服务协议和隐私政策", title(activity).text.toString())
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitTrap()
        })
        try {
            activity.findViewById<View>(R.id.ll_pop_cancel).performClick()
            fail("the app did not exit")
        } catch (expected: ExitTrap) {
        } finally {
            System.setSecurityManager(null)
        }

        activity = start("yingyongbao")
        activity.findViewById<View>(R.id.ll_pop_sure).performClick()
        idle()
        assertNull(title(activity))
        assertNull(title(start("yingyongbao")))
    }
}
