/*
 * Shows a row of search-site icons and reports which one was tapped. Each constructor inflates the
 * layout and calls initData, which builds one ImageView per FastSearch and tags it with that
 * entry; onClick reads the tag back and hands it to the listener, ignoring taps while none is set.
 */
package com.br.pl.browser.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.br.pl.R
import com.br.pl.base.DensityUtil

/**
 * 快速搜索View
 */
class FastSearchView : LinearLayout, View.OnClickListener {
    /**
     * Set in both constructors before initData runs, which needs it.
     */
    private lateinit var mContainer: ViewGroup

    private var mListener: OnFastSearchClickListener? = null

    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.browser_search_fast_view, this)
        mContainer = findViewById(R.id.search_fast_container)
        initData()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.browser_search_fast_view, this)
        mContainer = findViewById(R.id.search_fast_container)
        initData()
    }

    /**
     * The URLs keep their @%s@ marker unchanged; nothing in this class fills it in.
     */
    private fun initData() {
        val icons = mutableListOf<FastSearch>()
        icons.add(FastSearch(R.drawable.ic_wb, "https://m.weibo.cn/search?containerid=100103type%3D1%26q%3D@%s@"))
        icons.add(FastSearch(R.drawable.ic_search_wx, "http://weixin.sogou.com/weixinwap?type=2&query=@%s@"))
        icons.add(FastSearch(R.drawable.ic_zhihu, "https://www.zhihu.com/search?type=content&q=@%s@"))
        icons.add(FastSearch(R.drawable.ic_twitter, "https://mobile.twitter.com/search?q=@%s@&src=typed_query"))
        icons.add(FastSearch(R.drawable.ic_search_youtube,"https://m.youtube.com/results?search_query=@%s@"))
        icons.add(FastSearch(R.drawable.ic_search_google, "https://www.google.com/search?q=@%s@"))
        // Icons are 32dp high with 5dp padding; weight 1 on the shared params splits the row width
        // evenly.
        val wh = DensityUtil.dip2px(getContext(), 32f)
        val p = DensityUtil.dip2px(getContext(), 5f)
        val lp = LayoutParams(wh, wh)
        lp.weight = 1f
        for (item in icons) {
            val iv = ImageView(getContext())
            iv.setImageResource(item.icon)
            iv.setPadding(p, p, p, p)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            mContainer.addView(iv, lp)
            iv.setOnClickListener(this)
            // The tag is what onClick uses to find the tapped entry.
            iv.tag = item
        }
    }

    override fun onClick(v: View) {
        val tag = v.getTag()
        if (tag != null && tag is FastSearch) {
            if (mListener != null) {
                mListener!!.onFastSearchClick(tag)
            }
        }
    }

    fun setOnFastSearchClickListener(l: OnFastSearchClickListener?) {
        mListener = l
    }
}
