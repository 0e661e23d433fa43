/*
 * Single hot-word cell that shows an item's title and opens a page when the title is tapped.
 * update stores the item and sets the text. The click handler reads the stored item at tap time,
 * so a tap before the first update does nothing. Both constructors inflate the same layout and
 * attach the same handler.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.br.pl.R
import com.br.pl.browser.view.WebPageView
import java.net.URLEncoder

class ExHotWordItemView : FrameLayout {

    private var mVo: ExHotWordVo.ItemVo? = null
    private lateinit var mTitle: TextView

    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.ex_hotword_item, this)
        mTitle = findViewById(R.id.hw_item_title)
        mTitle.setOnClickListener {
            mVo?.let { vo ->
                if (vo.url.isNotEmpty()) {
                    WebPageView.show(this.context, vo.url)   //打开指定的url
                } else {
                    // Without an item url, the title is URL-encoded as UTF-8 and sent as a search
                    // query, so a title with spaces becomes words joined by '+'.
                    val url = "http://m.baidu.com/s?word=" + URLEncoder.encode(vo.title, "UTF-8")
                    WebPageView.show(this.context, url)   //打开百度搜索
                }
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.ex_hotword_item, this)
        mTitle = findViewById(R.id.hw_item_title)
        mTitle.setOnClickListener {
            mVo?.let { vo ->
                if (vo.url.isNotEmpty()) {
                    WebPageView.show(this.context, vo.url)   //打开指定的url
                } else {
                    val url = "http://m.baidu.com/s?word=" + URLEncoder.encode(vo.title, "UTF-8")
                    WebPageView.show(this.context, url)   //打开百度搜索
                }
            }
        }
    }

    fun update(vo: ExHotWordVo.ItemVo) {
        mVo = vo
        mTitle.text = vo.title
    }
}
