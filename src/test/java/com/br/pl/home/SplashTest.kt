package com.br.pl.home

import android.os.Looper
import android.view.View
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.TestApi
import com.br.pl.config.ConfigManager
import com.br.pl.mine.MineApp.quiet
import com.br.pl.mine.MineApp.waitFor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun startSplash(): View {
        val activity = Robolectric.buildActivity(SecActivity::class.java).setup().get()
        return activity.findViewById<View>(R.id.splash_ad_container).parent as View
    }

    @Test
    fun splashAsksTheAdSdkAndHidesAfterFiveSecondsAndHidesAtOnceWithoutASplashCode() {
        waitFor { ConfigManager.getCfg().has("splashCode") }
        quiet()
        var splash = startSplash()
        assertTrue(splash.isShown)
        idle(4900)
        assertTrue(splash.isShown)
        assertTrue(ShadowLog.getLogsForTag("SecLog").any { it.msg.endsWith("no ad for sec_splash") })
        idle(200)
        assertFalse(splash.isShown)

        // a config that gives no splash code
        val code = ConfigManager.getCfg().remove("splashCode")
        try {
            splash = startSplash()
            assertFalse(splash.isShown)
        } finally {
            ConfigManager.getCfg().put("splashCode", code)
        }
    }
}
