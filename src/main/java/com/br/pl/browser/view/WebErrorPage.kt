/*
 * Shows a failed web load as an error message plus either a refresh button or an embedded
 * WebErrRecmView. setErrorTip writes the message and decides which of the two is visible. The
 * refresh button forwards to the listener set through setListener. onViewRsume reloads the
 * recommendation only while it is visible.
 */
package com.br.pl.browser.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R

class WebErrorPage : LinearLayout {
    private var mRefreshBtn: View
    private var mErrorTv: TextView
    private var mErrorRecm: WebErrRecmView

    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.web_error_view, this)
        mRefreshBtn = findViewById(R.id.web_err_refresh_btn)
        mErrorTv = findViewById(R.id.web_err_reason_tip)
        mErrorRecm = findViewById(R.id.web_err_recm)
        // The safe call means a refresh click before setListener is ignored.
        mRefreshBtn.setOnClickListener {
            mListener?.onErrorPageRefresh()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.web_error_view, this)
        mRefreshBtn = findViewById(R.id.web_err_refresh_btn)
        mErrorTv = findViewById(R.id.web_err_reason_tip)
        mErrorRecm = findViewById(R.id.web_err_recm)
        mRefreshBtn.setOnClickListener {
            mListener?.onErrorPageRefresh()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.web_error_view, this)
        mRefreshBtn = findViewById(R.id.web_err_refresh_btn)
        mErrorTv = findViewById(R.id.web_err_reason_tip)
        mErrorRecm = findViewById(R.id.web_err_recm)
        mRefreshBtn.setOnClickListener {
            mListener?.onErrorPageRefresh()
        }
    }

    fun setErrorTip(tip: String) {
        mErrorTv.text = tip;
        // Network-level failures show the app recommendation instead of the refresh button
        tip.lowercase().run {
            if (this.contains("timeout") || this.contains("timed_out") || this.contains("dns") || this.contains(
                    "reset"
                )
                || this.contains("refused")
            ) {
                if (WebErrRecmView.canShow()) {
                    mRefreshBtn.visibility = View.GONE
                    mErrorRecm.visibility = View.VISIBLE
                    mErrorRecm.loadData()
                    // Because run is inline, this return leaves setErrorTip itself and skips the
                    // refresh-button lines below.
                    return
                }
            }
            mRefreshBtn.visibility = View.VISIBLE
            mErrorRecm.visibility = View.GONE
        }
    }

    interface WebErrorPageActionListener {
        fun onErrorPageRefresh()
    }

    internal var mListener: WebErrorPageActionListener? = null
    fun setListener(l: WebErrorPageActionListener) {
        mListener = l
    }

    /**
     * Reloading re-checks the installed packages, so an app installed while the page was hidden
     * switches the card from download to open.
     */
    fun onViewRsume() {
        if (mErrorRecm.visibility == View.VISIBLE) {
            mErrorRecm.loadData()
        }
    }
}
