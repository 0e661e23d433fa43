/*
 * Binds the five buttons of a browser bottom bar inside the given layout, sends their clicks to a
 * listener, and switches their icons and text color between day and night sets. start() must run
 * first, because it assigns the listener and every button field. Calling onClick, updateTheme or
 * onViewResume before that throws, since the lateinit fields are not yet set. onViewResume writes
 * the number of tabs held by MultiWindowsManager onto the tabs button.
 */
package com.br.pl.browser.view

import android.view.View

import com.br.pl.R
import com.br.pl.mutiwindows.MultiWindowsManager

/**
 * 浏览器底部控制条
 */
class BrowserBottom constructor(var bottomLayout: View) : View.OnClickListener {

    private lateinit var mEvtListener: BrowserBottomEventListener
    lateinit var mLeftBtn: WebBottomButton
    lateinit var mRightBtn: WebBottomButton
    lateinit var mHomeBtn: WebBottomButton
    lateinit var mMenuBtn: WebBottomButton
    lateinit var mTabsBtn: WebBottomButton

    public fun start(evtListener: BrowserBottomEventListener) {
        mEvtListener = evtListener
        mLeftBtn = bottomLayout.findViewById(R.id.web_nav_left)
        mRightBtn = bottomLayout.findViewById(R.id.web_nav_right)
        mHomeBtn = bottomLayout.findViewById(R.id.web_nav_home)
        mMenuBtn = bottomLayout.findViewById(R.id.web_nav_menu)
        mTabsBtn = bottomLayout.findViewById(R.id.web_nav_tabs)
        mLeftBtn.setOnClickListener(this)
        mRightBtn.setOnClickListener(this)
        mMenuBtn.setOnClickListener(this)
        mHomeBtn.setOnClickListener(this)
        mTabsBtn.setOnClickListener(this)
        // Applies the day icon set by default, so a caller in night mode must call
        // updateTheme(true) afterwards.
        updateTheme(false)
    }

    public override fun onClick(v: View?) {
        // Matches the clicked view by reference against the bound buttons, and clicks from any
        // other view are ignored. No button here triggers onRefreshClick.
        if (v == mLeftBtn) {
            mEvtListener.onNavBack()
        } else if (v == mRightBtn) {
            mEvtListener.onNavNext()
        } else if (v == mHomeBtn) {
            mEvtListener.onHomeClick()
        } else if (v == mMenuBtn) {
            mEvtListener.onMenuClick()
        } else if (v == mTabsBtn) {
            mEvtListener.onMulWindowClick()
        }
    }

    public fun updateTheme(isNight: Boolean) {
        if (isNight) {
            mLeftBtn.setImageRes(R.drawable.ic_br_back_n)
            mRightBtn.setImageRes(R.drawable.ic_br_forword_n)
            mHomeBtn.setImageRes(R.drawable.ic_br_home_n)
            mMenuBtn.setImageRes(R.drawable.ic_br_menu_n)
            mTabsBtn.setImageRes(R.drawable.ic_br_mulwin_n)
            // The tabs button also shows text, the tab count, so its text color is set to white
            // for night and black for day.
            mTabsBtn.setTextColor(0xffffffff.toInt())
        } else {
            mLeftBtn.setImageRes(R.drawable.ic_br_back_d)
            mRightBtn.setImageRes(R.drawable.ic_br_forword_d)
            mHomeBtn.setImageRes(R.drawable.ic_br_home_d)
            mMenuBtn.setImageRes(R.drawable.ic_br_menu_d)
            mTabsBtn.setImageRes(R.drawable.ic_br_mulwin_d)
            mTabsBtn.setTextColor(0xff000000.toInt())
        }
    }

    /**
     * 浏览器onresume的时候刷新下数据，比如当前的标签数量
     */
    public fun onViewResume() {
        // For example, three open tabs show "3".
        mTabsBtn.setCenterText(MultiWindowsManager.tabs.size.toString())
    }

    public fun updateBgColor(colorInt: Int) {
        bottomLayout.setBackgroundColor(colorInt)
    }
}
