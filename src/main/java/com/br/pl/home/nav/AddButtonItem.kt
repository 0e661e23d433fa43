package com.br.pl.home.nav

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.ui.navcontainer.NavBaseItem

/**
 * The "+" cell after the home nav items; NavPre opens AddUrlView when it is clicked. It has no
 * delete button and can't be dragged, so it stays the last cell and is never saved.
 */
class AddButtonItem : NavBaseItem {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.nav_item, this)
        findViewById<ImageView>(R.id.na_item_img).setImageResource(R.drawable.nav_add)
        findViewById<TextView>(R.id.na_item_title).setText(R.string.nav_add)
        type = NAV_TYPE_ADD
        enableDrag = false
    }
}
