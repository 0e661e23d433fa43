/*
 * Static access point for home navigation: each call forwards to the SecRootView in
 * mSecRootViewRef to switch pages or toggle the bottom bar.
 */
package com.br.pl.home

import com.br.pl.bottombar.BottomBarView
import com.br.pl.bottombar.MENU_EXPLORE
import com.br.pl.bottombar.MENU_HOME
import java.lang.ref.WeakReference

class HomePageManager {

    companion object {

        /**
         * Held weakly so it does not keep the view alive; if unset or cleared, every call does
         * nothing and getBottomBar returns null.
         */
        var mSecRootViewRef: WeakReference<SecRootView>? = null

        fun gotoHome() {
            mSecRootViewRef?.get()?.setCurrentPage(MENU_HOME)
        }

        fun gotoExplore() {
            mSecRootViewRef?.get()?.setCurrentPage(MENU_EXPLORE)
        }

        fun hideBottomBar() {
            mSecRootViewRef?.get()?.hideBottomBar()
        }


        fun showBottomBar() {
            mSecRootViewRef?.get()?.showBottomBar()
        }

        fun getBottomBar(): BottomBarView? {
            return  mSecRootViewRef?.get()?.getBottomBar()
        }
    }
}
