/*
 * One cell of the menu-icons grid. It inflates its layout, keeps the item it shows, and renders
 * that item's title and icon. The three constructors all perform the same inflate, view lookup and
 * enableDrag setting. The container calls updateData right after construction, and its click
 * handler later reads data to choose between opening an app and opening a url.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.ui.navcontainer.NavBaseItem
import com.bumptech.glide.Glide

class ExMenuItemView : NavBaseItem {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.ex_menu_icons_item, this)
        mIcon = findViewById(R.id.menu_ic_item_img)
        mTitlTv = findViewById(R.id.menu_ic_item_txt)
        this.enableDrag = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.ex_menu_icons_item, this)
        mIcon = findViewById(R.id.menu_ic_item_img)
        mTitlTv = findViewById(R.id.menu_ic_item_txt)
        this.enableDrag = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.ex_menu_icons_item, this)
        mIcon = findViewById(R.id.menu_ic_item_img)
        mTitlTv = findViewById(R.id.menu_ic_item_txt)
        this.enableDrag = false
    }

    /**
     * These have no initializers, so the values assigned in the constructor bodies above are kept.
     */
    private lateinit var mIcon: ImageView
    private lateinit var mTitlTv: TextView

    /**
     * Readable from outside but set only by updateData. Reading it before the first updateData
     * throws UninitializedPropertyAccessException.
     */
    lateinit var data: ExMenuIconsVo.ItemVo
        private set

    fun updateData(vo: ExMenuIconsVo.ItemVo) {
        data = vo
        mTitlTv.text = vo.title
        LogX.e(vo.title, vo.icon)
        // Uses the same icon rule as the container header: an "http" prefix means a Glide load,
        // and anything else is a drawable name.
        if (vo.icon.startsWith("http")) {
            Glide.with(context).load(vo.icon).into(mIcon)
        } else {
            val identifier: Int =
                resources.getIdentifier(
                    vo.icon,
                    "drawable",
                    "com.br.pl"
                )
            // When no drawable matches, the icon view keeps its previous image.
            if (identifier > 0) {
                mIcon.setImageResource(identifier)

            }
        }
    }
}
