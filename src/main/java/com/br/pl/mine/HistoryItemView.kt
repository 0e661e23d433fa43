/*
 * Shows one browsing-history entry as a list row. setData fills in the title, with the current
 * search keyword highlighted, and the site icon. Clicks and long clicks on the row's main layout
 * go to a HistoryListener along with the row itself. The row keeps the HistoryVo it last received,
 * so a listener can read it back through data.
 */
package com.br.pl.mine

import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.browser.UrlIconManager
import com.br.pl.data.historyfav.HistoryVo
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class HistoryItemView : RelativeLayout, View.OnClickListener, View.OnLongClickListener {
    private var mMain: LinearLayout? = null
    private var mIcon: CircleImageView? = null
    private var mTime: TextView? = null
    private var mTitle: TextView? = null
    private var mContent: LinearLayout? = null
    private var mData: HistoryVo? = null

    private var mListener: HistoryListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // Inflates the row layout into this view, so the lookups below search the row's own
        // children.
        val root: View = inflate(context, R.layout.history_record_item, this)
        mMain = root.findViewById(R.id.history_record_main)
        // The listeners are set on the inner main layout, not on this view, so touches on that
        // layout reach onClick and onLongClick.
        mMain!!.setOnLongClickListener(this)
        mMain!!.setOnClickListener(this)
        mIcon = root.findViewById(R.id.history_record_civ_icon)
        mTime = root.findViewById(R.id.history_record_tv_time)
        mTitle = root.findViewById(R.id.history_record_tv_title)
        mContent = root.findViewById(R.id.history_record_ll_content)
    }

    /**
     * 显示
     */
    fun setData(vo: HistoryVo) {
        mData = vo
        // The time text is hidden on every bind, and no time is ever filled in.
        mTime!!.visibility = GONE
        // The keyword comes from HistoryRecordView's shared currentKeyword, so every row bound
        // while it holds a value uses the same highlight.
        val currentKeyword: String = HistoryRecordView.currentKeyword
        mTitle!!.text = vo.title
        //主要显示关键词高亮
        if (!TextUtils.isEmpty(currentKeyword)) {
            val keywordLength: Int = currentKeyword.length
            // Only the first, case-sensitive match is coloured. Example: title "news today" and
            // keyword "to" give index 5 and the HTML "news <font color=#863C7E>to</font>day".
            var index: Int = vo.title!!.indexOf(currentKeyword)
            if (index > -1) {
                val sb = StringBuilder()
                sb.append(vo.title!!.substring(0, index))
                    .append("<font color=#863C7E>").append(
                        vo.title!!.substring(
                            index,
                            index + keywordLength
                        )
                    ).append("</font>").append(
                        vo.title!!.substring(
                            index + keywordLength,
                            vo.title!!.length
                        )
                    )

                // If no keyword is set or it does not occur in the title, the plain title set
                // above stays.
                mTitle!!.text = Html.fromHtml(sb.toString())
            }
        }

        // Uses the cached icon file for the URL when one exists, and otherwise the generic web
        // drawable.
        val file: File? = UrlIconManager.getUrlIconFile(vo.url)
        if (file != null) {
            mIcon!!.setImageURI(Uri.fromFile(file))
        } else {
            mIcon!!.setImageResource(R.drawable.ic_web)
        }

    }


    /**
     * The entry last passed to setData, or null before the first bind.
     */
    val data: HistoryVo?
        get() = mData

    /**
     * 设置监听
     */
    fun setActionListener(listener: HistoryListener?) {
        mListener = listener
    }

    /**
     * 长按
     */
    override fun onLongClick(v: View?): Boolean {
        // Returning true consumes the long press, so no click follows it.
        mListener!!.onHistoryLongClick(this)
        return true
    }

    /**
     * 点击
     */
    override fun onClick(v: View?) {
        mListener!!.onHistoryClick(this)
    }

    /**
     * 接口，item事件的监听
     */
    interface HistoryListener {
        /**
         * 点击事件
         */
        fun onHistoryClick(view: HistoryItemView)

        /**
         * 长按事件
         */
        fun onHistoryLongClick(view: HistoryItemView)
    }
}
