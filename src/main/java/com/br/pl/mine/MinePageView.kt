/*
 * Builds the "mine" page: it inflates its layout into itself, makes itself the click listener of
 * each entry, and sends taps to the settings, bookmark, download, secure album and login screens.
 * Each time the page is shown, it sets a dark status bar, shows the bottom bar and fills in the
 * account text from AccountManager. Logging out clears the account, then redraws that text at
 * once. The view registers for status-bar height changes, and each change resets the top padding
 * of the main layout.
 */
package com.br.pl.mine

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.download.DownloadListPageView
import com.br.pl.home.BasePageView
import com.br.pl.home.HomePageManager
import com.br.pl.secfile.SecAlbumPageView
import com.br.pl.setting.SettingView
import com.br.pl.usercenter.AccountManager
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.ViewUtils

class MinePageView : BasePageView, View.OnClickListener, StatusBarHeightChangeListener {

    private lateinit var mSetting: RelativeLayout

    private lateinit var mBookMark: RelativeLayout

    /**
     * Hidden as soon as the page is built, so its tap branch fires only if the view is made
     * visible again.
     */
    private lateinit var mSecAlbumBtn: View

    private lateinit var mDownloadBtn: View

    private lateinit var mProfileCon: ViewGroup   // 个人信息

    private lateinit var mLogOut: View          // 退出登录

    private lateinit var mPhoneNumber: TextView // 手机号码

    private lateinit var mAvatar: ImageView

    /**
     * Takes the status-bar height as its top padding.
     */
    private lateinit var mMain: LinearLayout

    /**
     * View.inflate with this view as the root attaches the layout and returns this same view, so
     * view.findViewById and findViewById search the same tree.
     */
    constructor(context: Context) : super(context) {
        val view = View.inflate(context, R.layout.mine_page_view, this)
        mSetting = view.findViewById(R.id.mine_rl_setting)
        mSetting.setOnClickListener(this)
        mBookMark = view.findViewById(R.id.mine_rl_bookmark)
        mBookMark.setOnClickListener(this)

        mSecAlbumBtn = findViewById(R.id.mine_sec_files)
        mSecAlbumBtn.setOnClickListener(this)
        mSecAlbumBtn.visibility = View.GONE

        mDownloadBtn = findViewById(R.id.mine_download)
        mDownloadBtn.setOnClickListener(this)

        mProfileCon = findViewById(R.id.mine_profile)
        mProfileCon.setOnClickListener(this)

        mLogOut = view.findViewById(R.id.mine_ll_quit)
        mLogOut.setOnClickListener(this)

        mPhoneNumber = view.findViewById(R.id.mine_tv_phone_number)
        mPhoneNumber.setOnClickListener(this)

        mAvatar = findViewById(R.id.iv_avatar)

        mMain = findViewById(R.id.mine_ll_main)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    /**
     * Repeats the first constructor's setup step by step for inflation with attributes, so any
     * change to the wiring must be made in both constructors.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = View.inflate(context, R.layout.mine_page_view, this)
        mSetting = view.findViewById(R.id.mine_rl_setting)
        mSetting.setOnClickListener(this)
        mBookMark = view.findViewById(R.id.mine_rl_bookmark)
        mBookMark.setOnClickListener(this)

        mSecAlbumBtn = findViewById(R.id.mine_sec_files)
        mSecAlbumBtn.setOnClickListener(this)
        mSecAlbumBtn.visibility = View.GONE

        mDownloadBtn = findViewById(R.id.mine_download)
        mDownloadBtn.setOnClickListener(this)

        mProfileCon = findViewById(R.id.mine_profile)
        mProfileCon.setOnClickListener(this)

        mLogOut = view.findViewById(R.id.mine_ll_quit)
        mLogOut.setOnClickListener(this)

        mPhoneNumber = view.findViewById(R.id.mine_tv_phone_number)
        mPhoneNumber.setOnClickListener(this)

        mAvatar = findViewById(R.id.iv_avatar)

        mMain = findViewById(R.id.mine_ll_main)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Sets only the top padding. Left, right and bottom go back to 0 on every call.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Always sends the user to the home page and returns true, whatever page state there is.
     */
    override fun onBackPressed(): Boolean {
        HomePageManager.gotoHome()
        return true
    }

    override fun onShow() {
        super.onShow()
        // The cast requires the view to be built with an Activity context. Any other Context
        // throws ClassCastException here.
        ViewUtils.setStatusBarDarkMode(true, context as Activity)
        HomePageManager.showBottomBar()
        updateUserInfo()
    }

    /**
     * When logged in, it shows the display nickname and the logout entry. Otherwise it shows the
     * login prompt and hides logout.
     */
    private fun updateUserInfo() {
        if (AccountManager.isLogin()) {
            LogX.e(AccountManager.getUserInfo())
            mLogOut.visibility = View.VISIBLE;
            // The !! requires getUserInfo to be non-null whenever isLogin is true, or this throws.
            mPhoneNumber.text = AccountManager.getUserInfo()!!.getDisplayNickName()
        } else {
            mLogOut.visibility = View.GONE;
            mPhoneNumber.text = resources.getString(R.string.click_to_login)
        }
    }

    /**
     * Matches views by identity (===). A null view or an unknown view does nothing. The profile
     * block and the phone-number text share one handler.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v === mSetting) {
                onClickSetting()
            } else if (v === mProfileCon) {
                toLogin()
            } else if (v === mPhoneNumber) {
                toLogin()
            } else if (v === mBookMark) {
                onClickBookMark()
            } else if (v === mLogOut) {
                onClickLogOut()
            } else if (v === mSecAlbumBtn) {
                SecAlbumPageView.show(context)
            } else if (v === mDownloadBtn) {
                DownloadListPageView.show(context)
            }
        }
    }

    private fun toLogin() {
        // When already logged in, tapping the profile does nothing.
        if (!AccountManager.isLogin()) {
            LoginView.show(context, null)
        }
    }

    private fun onClickLogOut() {
        // The toast comes first, then the logout, so updateUserInfo sees the logged-out state and
        // hides the logout entry. The flag is set last, after the view is refreshed.
        ToastUtil.show(context, "已经退出登录", true)
        AccountManager.logout();
        updateUserInfo();
        AccountManager.onClickLogout = true
    }

    private fun onClickBookMark() {
        FavAndHistoryView.show(context)
    }

    private fun onClickSetting() {
        SettingView.show(context)
    }
}
