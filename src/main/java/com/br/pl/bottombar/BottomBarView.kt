/*
 * Builds a four-button bottom navigation bar. Each BottomBarItem gets an icon and one of the MENU_
 * constants. The view is the click listener for all four items. onClick maps the clicked view to
 * that item's type, and dispatchMenuClickListener passes the type to every registered listener.
 */
package com.br.pl.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.br.pl.R

/**
 * These are the type values that listeners receive; each one is assigned to one item in init.
 */
const val MENU_HOME = 0
const val MENU_EXPLORE = 1
const val MENU_WINDOW = 2
const val MENU_MINE = 3

class BottomBarView : FrameLayout, View.OnClickListener {
    lateinit var mHomeBtn: BottomBarItem
    lateinit var mExploreBtn: BottomBarItem
    lateinit var mWindowsBtn: BottomBarItem
    lateinit var mMineBtn: BottomBarItem
    /**
     * Because this is a HashSet, adding the same listener twice registers it only once, and the
     * order in which listeners are called is not defined.
     */
    private val mListeners = HashSet<BottomMenuClickListener>()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.bottom_bar_view, this)
        mHomeBtn = findViewById<BottomBarItem>(R.id.bottom_menu_home)
        mExploreBtn = findViewById<BottomBarItem>(R.id.bottom_menu_album)
        mWindowsBtn = findViewById<BottomBarItem>(R.id.bottom_menu_windows)
        mMineBtn = findViewById<BottomBarItem>(R.id.bottom_menu_mine)

        mHomeBtn.setData(R.drawable.b_i_home, MENU_HOME)
        mHomeBtn.setOnClickListener(this)
        mExploreBtn.setData(R.drawable.icon_explore, MENU_EXPLORE)
        mExploreBtn.setOnClickListener(this)
        mWindowsBtn.setData(R.drawable.b_i_windows, MENU_WINDOW)
        mWindowsBtn.setOnClickListener(this)
        mMineBtn.setData(R.drawable.b_i_mine, MENU_MINE)
        mMineBtn.setOnClickListener(this)
    }

    fun changeExploreBtnIcon(iconId: Int) {
        // Only the icon changes here. The type is set again to MENU_EXPLORE, so click routing
        // stays the same.
        mExploreBtn.setData(iconId, MENU_EXPLORE)
    }

    fun setWindowsCount(count: String) {
        // The text goes into the windows item's label, which setLabel also makes visible.
        mWindowsBtn.setLabel(count)
    }

    /**
     * A view that is none of the four items falls through and notifies no listener.
     */
    override fun onClick(v: View) {
        if (v == mHomeBtn) {
            dispatchMenuClickListener(mHomeBtn.type)
        } else if (v == mExploreBtn) {
            dispatchMenuClickListener(mExploreBtn.type)
        } else if (v == mWindowsBtn) {
            dispatchMenuClickListener(mWindowsBtn.type)
        } else if (v == mMineBtn) {
            dispatchMenuClickListener(mMineBtn.type)
        }
    }

    private fun dispatchMenuClickListener(menu: Int) {
        // A listener must not call add or remove from inside this loop, because changing a HashSet
        // while iterating over it throws ConcurrentModificationException.
        for (listener in mListeners) {
            listener.onBottomMenuClick(menu)
        }
    }

    fun addMenuClickListener(listener: BottomMenuClickListener) {
        mListeners.add(listener)
    }

    fun removeMenuClickListener(listener: BottomMenuClickListener) {
        mListeners.remove(listener)
    }

    interface BottomMenuClickListener {
        fun onBottomMenuClick(type: Int)
    }
}
