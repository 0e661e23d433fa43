/*
 * Checks the splash screen when the config holds a splashCode: it asks the ad SDK, logs that no ad
 * came, stays up just under five seconds and is hidden just after. Without a splashCode it is
 * hidden at once.
 */
package com.br.pl.home

import android.view.View
import com.br.pl.R
import com.br.pl.UsesTestApi
import com.br.pl.config.ConfigManager
import com.br.pl.idle
import com.br.pl.startApp
import com.br.pl.waitFor
import com.br.pl.waitForNoRequests
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashTest : UsesTestApi() {

    /**
     * The splash is the parent view of its ad container. Its isShown tells whether the splash is
     * visible.
     */
    private fun startSplash() = startApp().findViewById<View>(R.id.splash_ad_container).parent as View

    @Test
    fun splashAsksTheAdSdkAndHidesAfterFiveSecondsAndHidesAtOnceWithoutASplashCode() {
        // Waits until the config has a splashCode and start-up requests have settled before
        // starting again.
        waitFor { ConfigManager.getCfg().has("splashCode") }
        waitForNoRequests()
        var splash = startSplash()
        assertTrue(splash.isShown)
        // At 4900 ms the splash is still shown. Another 200 ms crosses five seconds and hides it.
        idle(4900)
        assertTrue(splash.isShown)
        assertTrue(ShadowLog.getLogsForTag("SecLog").any { it.msg.endsWith("no ad for sec_splash") })
        idle(200)
        assertFalse(splash.isShown)

        // a config that gives no splash code
        val code = ConfigManager.getCfg().remove("splashCode")
        // remove returns the old splashCode, and finally puts it back so later tests see the same
        // config.
        try {
            splash = startSplash()
            assertFalse(splash.isShown)
        } finally {
            ConfigManager.getCfg().put("splashCode", code)
        }
    }
}
