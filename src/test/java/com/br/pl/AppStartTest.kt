package com.br.pl

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            TestApi.server
        }
    }

    @Test
    fun launcherStartsHomeAndBottomBarSwitchesPages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SecActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(SecActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        fun shown(id: Int) = activity.findViewById<View>(id).isShown
        assertTrue(shown(R.id.v_search))
        for (id in intArrayOf(R.id.bottom_menu_home, R.id.bottom_menu_album, R.id.bottom_menu_windows, R.id.bottom_menu_mine)) {
            assertTrue(shown(id))
        }

        activity.findViewById<View>(R.id.bottom_menu_album).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(R.id.explore_list))
        assertTrue(!shown(R.id.v_search))

        activity.findViewById<View>(R.id.bottom_menu_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(R.id.mine_rl_setting))
        assertTrue(!shown(R.id.explore_list))
    }
}
