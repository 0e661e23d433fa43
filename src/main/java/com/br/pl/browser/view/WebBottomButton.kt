/*
 * Button that inflates an image and a centered text into a FrameLayout. The image comes from
 * android:src in XML or from setImageRes. Setting a text color also makes the text view visible.
 */
package com.br.pl.browser.view

import android.content.Context
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R

class WebBottomButton : FrameLayout {

    lateinit var mImage: ImageView
    lateinit var mCenterTv: TextView

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        init(context, attributes)
    }

    private fun init(context: Context, attributes: AttributeSet?) {
        View.inflate(context, R.layout.web_bottom_button, this)

        mImage = findViewById(R.id.web_bottom_btn_img)
        mCenterTv = findViewById(R.id.web_bottom_center_txt)

        if (attributes != null) {
            // Only android:src is requested, so its value sits at index 0 of the returned array.
            val a = context.obtainStyledAttributes(attributes,
                    intArrayOf(android.R.attr.src))
            val imageSrc = a.getDrawable(0)
            // Without a src attribute, the layout's own image stays in place.
            if (imageSrc != null) mImage.setImageDrawable(imageSrc)
            // The TypedArray is recycled once its one value has been read.
            a.recycle()
        }

        // Marked clickable so the button gets touches and press state even before a listener is
        // set.
        isClickable = true
    }

    fun setImageRes(res: Int) {
        mImage.setImageResource(res)
    }

    fun setCenterText(str: String) {
        mCenterTv.text = str
    }

    fun setTextColor(@ColorInt color: Int) {
        mCenterTv.setTextColor(color)
        // The text becomes visible only through this call. setCenterText alone does not change
        // visibility.
        mCenterTv.visibility = View.VISIBLE
    }

}
