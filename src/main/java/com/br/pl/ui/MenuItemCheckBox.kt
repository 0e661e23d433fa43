/*
 * Draws a menu row with a label, a second text line and a check icon whose visibility follows the
 * checked property. Both constructors inflate the same layout into this view and hide the icon,
 * which matches checked's default of false.
 */
package com.br.pl.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.br.pl.R

class MenuItemCheckBox : RelativeLayout {
    private lateinit var mChkIcon: ImageView
    private lateinit var mLabel: TextView

    /**
     * The false initializer sets the backing field without running this setter, so mChkIcon is not
     * touched before a constructor assigns it. Later writes use GONE, which also removes the
     * icon's space from the layout.
     */
    var checked: Boolean = false
        set(value) {
            field = value
            if (value) {
                mChkIcon.visibility = VISIBLE
            } else {
                mChkIcon.visibility = GONE
            }
        }
    private lateinit var mLabel2: TextView

    constructor(context: Context?) : super(context) {
        View.inflate(getContext(), R.layout.menu_item_checkbox, this)
        this.mChkIcon = findViewById<ImageView>(R.id.menu_item_checkbox_chk_icon)
        this.mLabel = findViewById<TextView>(R.id.menu_item_checkbox_label)
        this.mLabel2 = findViewById<TextView>(R.id.menu_item_checkbox_label2)
        this.mChkIcon.visibility = GONE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.menu_item_checkbox, this)
        this.mChkIcon = findViewById<ImageView>(R.id.menu_item_checkbox_chk_icon)
        this.mLabel = findViewById<TextView>(R.id.menu_item_checkbox_label)
        this.mLabel2 = findViewById<TextView>(R.id.menu_item_checkbox_label2)
        this.mChkIcon.visibility = GONE
    }

    /**
     * Takes a string resource id, while setLabel2 takes plain text.
     */
    fun setLabel(labelResId: Int) {
        mLabel.setText(labelResId)
    }

    fun setLabel2(des: String) {
        mLabel2.text = des;
    }
}
