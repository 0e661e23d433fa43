/*
 * A RelativeLayout that inflates a layout holding an ad content area and a close button, and hands
 * the content area to callers so they can put ad views into it. All three constructors do the same
 * setup: they inflate the layout, look up both children, hide the close button and wire it to
 * close(). close() empties the content area and then hides the whole container.
 */
package com.br.pl.browser.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.br.pl.R

class BrowserAdContainer : RelativeLayout {
    private lateinit var mContainer: ViewGroup
    private lateinit var mCloseBtn: ImageView

    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.browser_ad_container, this)
        mContainer = findViewById(R.id.ad_content_container)
        mCloseBtn = findViewById(R.id.ad_close_btn)
        mCloseBtn.visibility = View.GONE
        mCloseBtn.setOnClickListener() {
            close()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.browser_ad_container, this)
        mContainer = findViewById(R.id.ad_content_container)
        mCloseBtn = findViewById(R.id.ad_close_btn)
        mCloseBtn.visibility = View.GONE
        mCloseBtn.setOnClickListener() {
            close()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.browser_ad_container, this)
        mContainer = findViewById(R.id.ad_content_container)
        mCloseBtn = findViewById(R.id.ad_close_btn)
        mCloseBtn.visibility = View.GONE
        mCloseBtn.setOnClickListener() {
            close()
        }
    }

    /**
     * Callers add ad views to this inner group, not to the container itself.
     */
    public fun getAdContainer(): ViewGroup {
        return mContainer
    }

    public fun close() {
        // The ad views are removed, not just hidden, and the container stays GONE until a caller
        // makes it visible again.
        mContainer.removeAllViews()
        visibility = View.GONE
    }
}
