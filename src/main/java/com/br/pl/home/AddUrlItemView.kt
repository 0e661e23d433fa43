/*
 * A grid cell showing one suggested site. It inflates its layout once when constructed, and
 * setData then fills in the icon and title from a UrlItemVo. Icons beginning with "http" are
 * loaded through Glide, and any other value is looked up as a drawable name in the app's package.
 */
package com.br.pl.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.bumptech.glide.Glide

class AddUrlItemView : FrameLayout {

    private lateinit var mIcon: ImageView
    private lateinit var mTitle: TextView

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * Every constructor calls this, so mIcon and mTitle are bound before setData can run.
     */
    private fun init(context: Context?) {
        inflate(context, R.layout.add_url_sys_item, this)
        mIcon = findViewById(R.id.url_item_icon)
        mTitle = findViewById(R.id.url_item_title)
    }

    fun setData(vo: UrlItemVo) {
        // The prefix test also accepts "https" addresses.
        if (vo.icon.startsWith("http")) {
            Glide.with(context).load(vo.icon).into(mIcon)
        } else {
            // Non-URL icons are names of drawable resources
            val id = resources.getIdentifier(vo.icon, "drawable", "com.br.pl")
            // getIdentifier returns 0 when no drawable has that name, and then the icon is not
            // set.
            if (id > 0) {
                mIcon.setImageResource(id)
            }
        }
        mTitle.text = vo.title
    }

    /**
     * This view does not show url and pkg; AddUrlView passes them to its listener when the cell is
     * tapped.
     */
    data class UrlItemVo(
        val icon: String,
        val title: String,
        val url: String,
        val pkg: String,
    )
}
