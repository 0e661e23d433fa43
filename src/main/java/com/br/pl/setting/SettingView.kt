/*
 * Shows the settings screen as a draggable ViewWindow. onCreate inflates the layout into this
 * window, wires the rows to this class as their one click listener, and registers for status bar
 * height changes. onClick routes each tap by comparing the clicked view with the stored row
 * references. Each row opens another window through its show method, and back closes this one. The
 * status bar height is applied as top padding of the main container so the content starts below
 * the bar.
 */
package com.br.pl.setting

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.Utils

class SettingView(context: Context, vararg args: Any) : ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener {

    private lateinit var mMain: LinearLayout
    private lateinit var mBack: ImageView
    private lateinit var toSafetyLevel: RelativeLayout
    private lateinit var toClear: RelativeLayout
    private lateinit var toAbout: RelativeLayout
    private lateinit var toFeedback: RelativeLayout

    override fun onCreate() {
        super.onCreate()
        // Passing this as the root attaches the inflated layout to the window and returns that
        // root, so the lookups in initDate find its children.
        val mLayout = View.inflate(context, R.layout.setting_view, this)
        // Runs before the status bar listener is registered, because onStatusBarHeightChange reads
        // the lateinit mMain and would throw if called before it is assigned.
        initDate(mLayout)
        setDragEnable(true)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    private fun initDate(mLayout: View) {
        mMain = mLayout.findViewById(R.id.setting_ll_main)
        mBack = mLayout.findViewById(R.id.setting_iv_back)
        mBack.setOnClickListener(this)

        toSafetyLevel = mLayout.findViewById(R.id.setting_rl_to_safety_setting)
        toSafetyLevel.setOnClickListener(this)

        toClear = mLayout.findViewById(R.id.setting_rl_clear_cache)
        toClear.setOnClickListener(this)

        toAbout = mLayout.findViewById(R.id.setting_rl_to_about)
        toAbout.setOnClickListener(this)

        toFeedback = mLayout.findViewById(R.id.setting_rl_to_feedback)
        toFeedback.setOnClickListener(this)

        // This row is looked up on the window itself rather than mLayout and gets its own
        // listener, so onClick never sees it; a tap opens a fixed address in a browser.
        findViewById<RelativeLayout>(R.id.setting_yinsi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Utils.openInBrowser(context, "https://settings.example/a?c=getSettings&aid=5&sid=fuwutk")
            }
        })
    }

    companion object {
        fun show(context: Context) {
            // The empty string becomes the single vararg argument forwarded to ViewWindow.
            ViewWindowManager.showViewWindow(context, SettingView(context, ""))
        }
    }

    /**
     * Matching is by reference against the stored rows; a null view or any view other than these
     * five does nothing.
     */
    override fun onClick(v: View?) {
        v?.let {
            if (v == mBack) {
                onBackPressed()
            } else if (v == toSafetyLevel) {
                onClickSafetySetting()
            } else if (v == toClear) {
                onClickClearCache()
            } else if (v == toAbout) {
                onClickAboutUs()
            } else if (v == toFeedback) {
                onClickFeedback()
            }
        }
    }

    private fun onClickClearCache() {
        ToastUtil.show(context, "清除缓存", true)
    }

    private fun onClickFeedback() {
        FeedbackView.show(context)
    }

    private fun onClickAboutUs() {
        AboutUs.show(context)
    }

    private fun onClickSafetySetting() {
        SafetySettingView.show(context)
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Only the top padding follows the status bar; the other three sides are reset to zero.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Returns true to report the back event as handled after closing the window.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }
}
