/*
 * Checks the launcher start under Robolectric. The application is PApp and the launch intent
 * targets SecActivity. Home shows its search box and all four bottom-bar buttons, and tapping
 * album and then mine each brings one page into view while hiding the page shown before.
 */
package com.br.pl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest : UsesTestApi() {

    @Test
    fun launcherStartsHomeAndBottomBarSwitchesPages() {
        assertTrue(RuntimeEnvironment.getApplication() is PApp)
        // startApp sends this same intent by default, so the rest of the test starts the app the
        // way a device launcher would.
        assertEquals(SecActivity::class.java.name, launchIntent().component!!.className)
        val activity = startApp()
        idle()

        assertTrue(shown(activity, R.id.v_search))
        for (id in intArrayOf(R.id.bottom_menu_home, R.id.bottom_menu_album, R.id.bottom_menu_windows, R.id.bottom_menu_mine)) {
            assertTrue(shown(activity, id))
        }

        click(activity, R.id.bottom_menu_album)
        assertTrue(shown(activity, R.id.explore_list))
        assertTrue(!shown(activity, R.id.v_search))

        click(activity, R.id.bottom_menu_mine)
        assertTrue(shown(activity, R.id.mine_rl_setting))
        assertTrue(!shown(activity, R.id.explore_list))
    }
}
