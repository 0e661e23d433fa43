/*
 * Hosts the tab pages and a bottom bar in one FrameLayout and switches between them. onCreate must
 * run first, because it creates the lateinit bottom bar and registers a weak reference in
 * HomePageManager. A bottom-menu click either opens WindowsPageView or calls setCurrentPage, which
 * pauses the old page and adds the new one on its first visit. It then hides the other pages,
 * shows the target, and reports the selection to listeners.
 */
package com.br.pl.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.br.pl.bottombar.BottomBarView
import com.br.pl.bottombar.MENU_EXPLORE
import com.br.pl.bottombar.MENU_HOME
import com.br.pl.bottombar.MENU_MINE
import com.br.pl.bottombar.MENU_WINDOW
import com.br.pl.explore.ExplorePageView
import com.br.pl.mine.MinePageView
import com.br.pl.mutiwindows.WindowsPageView
import java.lang.ref.WeakReference
import java.util.HashSet

class SecRootView(context: Context) : FrameLayout(context), BottomBarView.BottomMenuClickListener {


    fun onCreate() {
        // Wrap-content height with bottom gravity pins the bar to the bottom edge over the pages.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        mBottomBar = BottomBarView(context)
        addView(mBottomBar, params)

        // A weak reference lets HomePageManager reach this view without keeping it alive.
        HomePageManager.mSecRootViewRef = WeakReference<SecRootView>(this)

        // Because mCurrentPage starts at 0, this first call pauses whatever getView(0) resolves
        // to, creating that page lazily.
        setCurrentPage(MENU_HOME)
        mBottomBar.addMenuClickListener(this)
    }

    private lateinit var mBottomBar: BottomBarView
    /**
     * Each page is constructed on its first getView call, so HomePageView's constructor side
     * effects happen then.
     */
    private val mHomePageView: HomePageView by lazy {
        HomePageView(context)
    }

    private val mExplorePageView: ExplorePageView by lazy {
        ExplorePageView(context)
    }

    private val mMinePageView: MinePageView by lazy {
        MinePageView(context)
    }

    private var mCurrentPage = 0


    fun hideBottomBar() {
        mBottomBar.visibility = View.GONE
    }

    fun showBottomBar() {
        mBottomBar.visibility = View.VISIBLE
    }

    fun getBottomBar(): BottomBarView {
        return mBottomBar
    }

    // MENU_WINDOW opens the windows page instead of switching tabs.
    override fun onBottomMenuClick(bottomMenuType: Int) {
        if (bottomMenuType == MENU_WINDOW) {
            WindowsPageView.show(context)
            return
        } else {
            setCurrentPage(bottomMenuType)
        }
    }

    private fun getCurrentPageView(): BasePageView {
        return getView(mCurrentPage)
    }

    private fun getView(type: Int): BasePageView {
        // MENU_HOME, MENU_EXPLORE and MENU_MINE select a page. MENU_WINDOW is intercepted in
        // onBottomMenuClick, and any other value falls back to home.
        return when(type) {
            MENU_HOME -> {
                return mHomePageView
            }
            MENU_EXPLORE -> {
                return mExplorePageView
            }
            MENU_MINE -> {
                return mMinePageView
            }
            else -> return mHomePageView
        }
    }

    fun setCurrentPage(type: Int) {
        // Runs even when type equals the current page, so reselecting a tab pauses it and then
        // shows it again.
        getView(mCurrentPage).onPause()
        mCurrentPage = type
        val toPage = getView(type)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // A null parent marks a first visit; the page is added once and reused on later visits.
        if (toPage.parent == null) {
            addView(toPage, params)
            // FrameLayout draws later children on top, so the bar is moved to the end to stay
            // above the new page.
            mBottomBar.bringToFront()
        }

        for (i in 0 until childCount) {
            val view = getChildAt(i)
            // Only BasePageView children are hidden, which leaves the bottom bar alone.
            if (view != toPage && view is BasePageView) {
                view.visibility = View.INVISIBLE
            }
        }
        toPage.visibility = View.VISIBLE

        toPage.onShow()
        toPage.alpha = 1f
        // Restores full opacity and a zero x offset on the page being shown.
        toPage.x = 0f

        for (listener in mPageChangeListeners) {
            // Listeners receive the raw type, including values that fell back to the home page.
            listener.onPageSelected(type)
        }
    }

    /**
     * A HashSet notifies a listener only once even if it is added twice.
     */
    private val mPageChangeListeners: HashSet<OnPageChangeListener> = HashSet()


    interface OnPageChangeListener {

        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
    }


    fun addOnPageChangeListener(listener: OnPageChangeListener?) {
        if (listener != null) {
            mPageChangeListeners.add(listener)
        }
    }

    fun onBackPress(): Boolean {
        // Back handling goes to the current page and returns that page's answer.
        return getView(mCurrentPage).onBackPressed()
    }

    fun onViewWindowAllClosed() {
        // Re-runs the current page's onShow; for home, this repeats the auth check and the
        // bottom-bar refresh.
        getCurrentPageView().onShow()
    }


}
