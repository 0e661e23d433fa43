/*
 * Starts the app and polls the test API server's recorded events, each a JSON string, for the one
 * whose mid is this device's id. It then checks that event's type, product and OS, and compares
 * its channel and version with PApp's values.
 */
package com.br.pl

import com.br.pl.utils.DeviceUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartEventTest : UsesTestApi() {

    @Test
    fun startSendsTheAppStartEventToTheServer() {
        startApp()
        val mid = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication())
        var evt = JSONObject()
        waitFor {
            TestApi.server.events.map { JSONObject(it) }.find { it.getString("mid") == mid }?.also { evt = it } != null
        }
        assertEquals("app_start", evt.getString("evtType"))
        assertEquals("secandroid", evt.getString("product"))
        assertEquals("android", evt.getString("os"))
        assertEquals(PApp.channel, evt.getString("channel"))
        assertEquals(PApp.appVerName, evt.getString("appVer"))
    }
}
