/*
 * Builds the home tab page: it inflates its layout, wires the search box and the scan button, and
 * registers itself with MultiWindowsManager. Navigation setup is deferred to a later UI pass. Each
 * onShow refreshes the status bar, schedules an authentication check, shows the bottom bar with
 * the current window count, and notifies the nav presenter. A URL chosen in the search overlay
 * comes back through onSearchViewProcessOpenUrl and opens in a WebPageView.
 */
package com.br.pl.home

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.bottombar.BottomBarView
import com.br.pl.browser.search.SearchView
import com.br.pl.browser.view.WebPageView
import com.br.pl.home.nav.NavPre
import com.br.pl.mutiwindows.MultiWindowsManager
import com.br.pl.ui.ScanPopView
import com.br.pl.ui.navcontainer.NavContainer
import com.br.pl.usercenter.SafetyManager
import com.br.pl.utils.ViewUtils

class HomePageView : BasePageView, View.OnClickListener, SearchView.SearchViewEventListener {

    /**
     * Stays null until doOnCreate runs, so callers reach it only through safe calls.
     */
    private var mNavPre: NavPre? = null


    constructor(context: Context) : super(context) {
        // Inflating into this makes the layout's views children of this page, so the findViewById
        // calls below can resolve them.
        View.inflate(getContext(), R.layout.homepage_view, this)
        mSearchBox = findViewById(R.id.v_search)
        mSearchBox.setOnClickListener(this)
        // The search box and the page itself share one listener, and onClick tells them apart by
        // identity.
        setOnClickListener(this)


        MultiWindowsManager.initWithHomePage(this)
        initScan(this)
        // Posting defers nav setup until after the constructor returns; an onShow that runs first
        // skips mNavPre through its safe call.
        ThreadManager.postInUI({doOnCreate()})
    }

    private fun doOnCreate() {
        // Starts the counter at "1"; onShow later overwrites it with the real tab count.
        HomePageManager.getBottomBar()?.setWindowsCount("1")
        mNavPre = NavPre(findViewById<NavContainer>(R.id.home_nav_container))
        mNavPre?.init()
    }

    private fun initScan(v: View) {
        val scanBtn = v.findViewById<ImageView>(R.id.home_scan_btn)
        scanBtn.setOnClickListener({
            ScanPopView.show(context)
        })
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
    private lateinit var mSearchBox: View

    override fun onClick(v: View?) {
        if (v == mSearchBox) {
            // Opens with an empty query and this page as listener, so a picked URL returns through
            // onSearchViewProcessOpenUrl.
            SearchView.show(context, "", this)
        } else if (v == this){
            mainClick()
        }
    }

    private fun mainClick() {

    }


    override fun onSearchViewProcessOpenUrl(url: String, title: String?) {
        // Only the URL is used; the title is dropped.
        WebPageView.show(context, url)
    }


    override fun onShow() {
        super.onShow()
        LogX.e("onshow")
        // Casting context to Activity requires that this page was built with an Activity context.
        ViewUtils.setStatusBarDarkMode(true, context as Activity)

        // The auth check runs 10 ms later on the UI thread, not inline in onShow.
        ThreadManager.postInUIDelayed({
            if (SafetyManager.checkNeedAuth("home")) {
                SafetyManager.startAuth(context, object : SafetyManager.AuthListener {
                    override fun onAuthSuccess() {
                    }

                    // A failed authentication closes the whole app.
                    override fun onAuthFail(reason: String) {
                        (context as Activity).finish()
                        System.exit(0)
                    }

                })
            }
        }, 10L)

        HomePageManager.showBottomBar()
        if (HomePageManager.getBottomBar() != null) {
            // With three tabs in MultiWindowsManager, for example, the bar shows "3".
            HomePageManager.getBottomBar()!!.setWindowsCount(MultiWindowsManager.tabs.size.toString())
        }

        mNavPre?.onHomeShow()
    }

    override fun onBackPressed(): Boolean {

        // Never consumes back, so SecRootView.onBackPress returns false while home is current.
        return false
    }
}
