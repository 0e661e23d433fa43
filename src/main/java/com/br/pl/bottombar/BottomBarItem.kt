/*
 * Defines one bottom-bar cell that inflates its icon-and-label layout and stores a menu type
 * number, which the owning bar reads back when the cell is clicked.
 */
package com.br.pl.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.br.pl.R

class BottomBarItem : RelativeLayout {

    private lateinit var mIconIv: ImageView
    private lateinit var mLabelTv: TextView
    /**
     * Plain data set through setData; the item itself never acts on it.
     */
    var type: Int = 0

    constructor (context: Context) : super(context) {
        init()
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Both constructors run this first, so the lateinit views are bound before setData or setLabel
     * can be called.
     */
    fun init() {
        inflate(context, R.layout.bottom_bar_item, this)
        mIconIv = findViewById(R.id.bottom_item_img)
        mLabelTv = findViewById(R.id.bottom_item_tv)
    }

    fun setData(icon: Int, type: Int) {
        mIconIv.setImageResource(icon)
        this.type = type
    }

    fun setLabel(label: String) {
        mLabelTv.text = label
        // Nothing in this class hides the label again after it is shown here.
        mLabelTv.visibility = View.VISIBLE
    }
}
