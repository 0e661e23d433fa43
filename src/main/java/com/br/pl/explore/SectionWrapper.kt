/*
 * Shows one section: a header with two titles and an icon, above a SectionContainer grid of
 * SectionItemView cells. Every constructor inflates the layout and sets the grid to 5 columns,
 * with cells 62dp tall converted to pixels. initData fills the header and then rebuilds the grid
 * from the data's item list, keeping the created views in currentItems.
 */
package com.br.pl.explore

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.ui.sectioncontainer.SectionBaseItem
import com.br.pl.ui.sectioncontainer.SectionContainer
import com.bumptech.glide.Glide

class SectionWrapper : FrameLayout{

    private val mSectionContainer : SectionContainer
    private val mTitleTv : TextView
    private val mTitle2Tv : TextView
    private val mIconIv : ImageView

    /**
     * The item views currently in the grid, in data order; rebuilt on every initData call.
     */
    private val currentItems = arrayListOf<SectionBaseItem>()

    constructor(context: Context?) : super(context) {
        View.inflate(getContext(), R.layout.explore_section_wrapper, this)
        mSectionContainer = findViewById(R.id.section_container)
        mTitleTv = findViewById(R.id.section_wr_title)
        mTitle2Tv = findViewById(R.id.section_wr_title2)
        mIconIv = findViewById(R.id.section_wr_icon)
        mSectionContainer.columns = 5
        mSectionContainer.itemHeight = DensityUtil.dip2px(context, 62F)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.explore_section_wrapper, this)
        mSectionContainer = findViewById(R.id.section_container)
        mTitleTv = findViewById(R.id.section_wr_title)
        mTitle2Tv = findViewById(R.id.section_wr_title2)
        mIconIv = findViewById(R.id.section_wr_icon)
        mSectionContainer.columns = 5
        mSectionContainer.itemHeight = DensityUtil.dip2px(context, 62F)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(getContext(), R.layout.explore_section_wrapper, this)
        mSectionContainer = findViewById(R.id.section_container)
        mTitleTv = findViewById(R.id.section_wr_title)
        mTitle2Tv = findViewById(R.id.section_wr_title2)
        mIconIv = findViewById(R.id.section_wr_icon)
        mSectionContainer.columns = 5
        mSectionContainer.itemHeight = DensityUtil.dip2px(context, 62F)
    }

    fun initData(data: SectionWrapperVo) {
        mTitleTv.text = data.title
        mTitle2Tv.text = data.title2
        // A value starting with http, which also covers https, is loaded as a remote image with
        // Glide. Anything else is looked up as the name of a drawable in this app's package.
        if (data.icon.startsWith("http")) {
            Glide.with(context).load(data.icon).into(mIconIv)
        } else {
            val iconLocal = resources.getIdentifier(data.icon, "drawable", context.packageName)
            mIconIv.setImageResource(iconLocal)
        }
        initItems(data.list)
    }

    /**
     * Empties both the container and currentItems before building, so a second initData replaces
     * the items instead of appending. An empty list leaves the grid empty.
     */
    private fun initItems(list: ArrayList<SectionItemVo>) {
        mSectionContainer.removeAllViews()
        currentItems.clear()
        for (item in list) {
            currentItems.add(SectionItemView(context).update(item))
        }
        renderItems()
    }

    /**
     * Adds each built view to the container in list order.
     */
    private fun renderItems() {
        for (item in currentItems) {
            LogX.e(item)
            mSectionContainer.addView(item)
        }
    }

}
