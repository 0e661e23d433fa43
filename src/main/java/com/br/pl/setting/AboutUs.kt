/*
 * Shows an About screen as a draggable ViewWindow that displays the app version name and a line of
 * build identifiers. show() builds the window and hands it to ViewWindowManager. onCreate inflates
 * the layout, binds the views through initDate, and then registers for status bar height changes,
 * which set the top padding of the layout. Clicks are routed through onClick by view id.
 */
package com.br.pl.setting

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.br.pl.PApp
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.utils.ToastUtil

class AboutUs (context: Context, vararg objects: Any): ViewWindow(context, *objects), View.OnClickListener, StatusBarHeightChangeListener {
    companion object {
        /**
         * The single empty-string argument fills the vararg objects that are passed on to
         * ViewWindow.
         */
        fun show(context: Context) {
            ViewWindowManager.showViewWindow(context, AboutUs(context, ""))
        }
    }

    private lateinit var mMain: RelativeLayout
    private lateinit var mBack: ImageView
    private lateinit var mClause: TextView
    private lateinit var mPolicy: TextView
    private lateinit var mVerTv: TextView
    private lateinit var mVerTv2: TextView

    override fun onCreate() {
        super.onCreate()
        // Because this window is passed as the root, the inflated layout is attached to it and the
        // returned view is the window itself, so view.findViewById and findViewById search the
        // same tree.
        val view = View.inflate(context, R.layout.about_us_view, this)
        initDate(view)

        setDragEnable(true)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    /**
     * This must run before any click or status bar callback, since those read the lateinit fields
     * set here and would throw if the fields were unset.
     */
    private fun initDate(view: View) {
        mMain = view.findViewById(R.id.about_us_rl_main)
        mBack = view.findViewById(R.id.about_iv_back)
        mBack.setOnClickListener(this)
        mClause = view.findViewById(R.id.about_us_tv_clause)
        mClause.setOnClickListener(this)
        mPolicy = view.findViewById(R.id.about_us_tv_policy)
        mPolicy.setOnClickListener(this)
        mVerTv = findViewById(R.id.about_us_tv_version)
        mVerTv2 = findViewById(R.id.about_us_tv_version2)

        // Both links are hidden, so their click handlers are wired but the user cannot see the
        // links.
        mPolicy.visibility = View.GONE
        mClause.visibility = View.GONE
        mVerTv.text = PApp.appVerName
        // For example, with channel "store1" and adxId 7, this line reads "P:1.0 C:store1 A:7";
        // only the "1.0" is fixed.
        mVerTv2.text = "P:1.0 C:${PApp.channel} A:${PApp.adxId}"
    }

    /**
     * Clicks are matched by resource id, and a null view or an id not listed here is ignored.
     */
    override fun onClick(v: View?) {
        v?.let {
            when(it.id) {
                R.id.about_iv_back -> {
                    onBackPressed()
                }
                R.id.about_us_tv_policy -> onClickPolicy()
                R.id.about_us_tv_clause -> onClickClause()
            }
        }
    }

    private fun onClickPolicy() {
        ToastUtil.show(context, "隐私政策", true)
    }

    private fun onClickClause() {
        ToastUtil.show(context, "服务条款", true)
    }

    /**
     * Pads only the top of the root layout by the status bar height, so the content starts below
     * the status bar.
     */
    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * The back icon also routes here, so both paths close the window the same way and return true.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }
}
