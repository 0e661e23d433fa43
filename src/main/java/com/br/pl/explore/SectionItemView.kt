/*
 * Binds one section item to a view that shows its title and an icon loaded with Glide. Each
 * constructor inflates the same layout and finds both child views, so update can run right after
 * construction. update returns the view itself, so a caller can create, fill and add it in one
 * expression.
 */
package com.br.pl.explore

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.br.pl.R
import com.br.pl.ui.sectioncontainer.SectionBaseItem
import com.bumptech.glide.Glide

class SectionItemView : SectionBaseItem {

    private val mTitle : TextView
    private val mIcon : ImageView

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.section_item_view, this)
        mTitle = findViewById(R.id.section_item_title)
        mIcon = findViewById(R.id.section_item_img)
    }



    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.section_item_view, this)
        mTitle = findViewById(R.id.section_item_title)
        mIcon = findViewById(R.id.section_item_img)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(getContext(), R.layout.section_item_view, this)
        mTitle = findViewById(R.id.section_item_title)
        mIcon = findViewById(R.id.section_item_img)
    }

    /**
     * Calls the base update first, then sets the title and starts loading the icon from data.icon.
     */
    override fun update(data: SectionItemVo): SectionItemView {
        super.update(data)
        mTitle.text = data.title
        Glide.with(context).load(data.icon).into(mIcon)
        return this
    }
}
