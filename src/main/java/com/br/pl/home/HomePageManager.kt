package com.br.pl.home

import com.br.pl.bottombar.BottomBarView
import java.lang.ref.WeakReference

class HomePageManager {

    companion object {

        /**
         * Held weakly so the root view can still be collected; once it is gone or unset, every
         * call below does nothing.
         */
        var mSecRootViewRef: WeakReference<SecRootView>? = null

        fun gotoHome() {
            // Page 0 is home and page 1 is explore.
            mSecRootViewRef?.get()?.setCurrentPage(0)
        }

        fun gotoExplore() {
            mSecRootViewRef?.get()?.setCurrentPage(1)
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
