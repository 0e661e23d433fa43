/*
 * Shows a window that guides the user to set a password or skip. show wraps a fresh instance in
 * ViewWindowManager, and onCreate inflates the layout and wires both buttons to onClick. Either
 * button closes the window; the password button first opens SafetySettingView.
 */
package com.br.pl.home

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.setting.SafetySettingView

class SecGuideView(context: Context, vararg args: Any) : ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener {


    companion object {
        fun show(context: Context) {
            // Each call builds a new guide instance rather than reusing one.
            ViewWindowManager.showViewWindow(context, SecGuideView(context))
        }
    }

    private lateinit var mMain: LinearLayout
    private lateinit var mSetPassBtn: TextView
    private lateinit var mSkipBtn: TextView

    override fun onCreate() {
        super.onCreate()
        View.inflate(context, R.layout.sec_home_guide_view, this)
        mSetPassBtn = findViewById(R.id.set_pass_btn)
        mSkipBtn = findViewById(R.id.skip_btn)
        setDragEnable(true)

        mSetPassBtn.setOnClickListener(this)
        mSkipBtn.setOnClickListener(this)
    }

    private fun initDate(view: View) {

    }

    override fun onClick(v: View) {
        if (v == mSetPassBtn) {
            // The settings screen is opened before this window closes itself.
            SafetySettingView.show(context)
            close()
        } else if (v == mSkipBtn ) {
            close()
        }
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Shifts content below the status bar by padding only the top edge, by the reported
        // height.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

}
