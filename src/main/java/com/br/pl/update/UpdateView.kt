/*
 * Shows the update prompt as a ViewWindow, taking the downloaded file path, tip text, origin URL
 * and forced-update flag as positional args. onCreate inflates the layout and registers for status
 * bar height changes, which then set the main layout's top padding. onShow fills the tip and the
 * flag. The update button installs the file through ApkUtils, and cancel closes the window only
 * for a non-forced update.
 */
package com.br.pl.update

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.utils.ApkUtils
import java.io.File

class UpdateView(context: Context, vararg args : Any) : ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener {

    private lateinit var mMain : RelativeLayout
    private lateinit var mUpdate : RelativeLayout
    private lateinit var mUpdateTip : TextView
    private lateinit var mCancel : ImageView
    private var mMustUpdate = false

    companion object {
        fun show(context: Context, filePath : String, tip : String, origin : String, mustUpdate : Boolean) {
            ViewWindowManager.showViewWindow(context, UpdateView(context, filePath, tip, origin, mustUpdate))
        }
    }

    /**
     * This returns true for every back press, whatever mMustUpdate holds.
     */
    override fun onBackPressed() : Boolean {
        return true
    }

    override fun onCreate() {
        super.onCreate()
        val root = View.inflate(context, R.layout.update_view, this)
        initView(root)
        //状态栏高度后续可能变化，需要适应变化
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    override fun onShow() {
        super.onShow()
        // The args indices follow the order used in show: 0 path, 1 tip, 2 origin, 3 mustUpdate. A
        // different order makes these casts fail.
        mUpdateTip.text = args[1] as String
        mMustUpdate = args[3] as Boolean
    }

    private fun initView(root: View) {
        mMain = root.findViewById(R.id.rl_update_main)

        mUpdate = root.findViewById(R.id.rl_update_btn)
        mUpdateTip = findViewById(R.id.update_tip)
        mUpdate.setOnClickListener(this)
        mCancel = root.findViewById(R.id.iv_update_cancel)
        mCancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v == mUpdate) {
            onClickUpdate()
        } else if (v == mCancel) {
            onClickCancel()
        }
    }

    private fun onClickUpdate() {
        val filePath = args[0] as String
        val origin = args[2] as String
        ApkUtils.install(context, File(filePath), origin)
    }

    private fun onClickCancel() {
        // A forced update leaves the window open, so installing is the only action that remains.
        if (!mMustUpdate) {
            close()
        }
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // The top padding keeps the content below the status bar. It is reapplied on each height
        // change after registration in onCreate.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }
}
