/*
 * Shows a recommended-sites block made of a title, an icon and a two-column grid of site cells.
 * onInit inflates the layout, looks up the views and attaches one GridAdapter, and onUpdate relies
 * on that having run first, since the views and adapter are lateinit. onUpdate fills in the title
 * and icon, then render copies the item list into mDataList, which the adapter reads for its
 * count, items and cell binding.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.explore.BaseExploreVo
import com.br.pl.ui.WrapContentGridView
import com.bumptech.glide.Glide

class ExRecommedSiteContainer(context: Context?) : BaseExploreContainer(context) {

    /**
     * Backing list shared with GridAdapter. render clears and refills it in place, so the adapter
     * always reads this same instance.
     */
    private var mDataList = arrayListOf<ExRecommendSiteVo.ItemVo>()

    private lateinit var mGirdView: WrapContentGridView

    override fun onInit() {

        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        inflate(context, R.layout.ex_container_resites, this)

        mGirdView = findViewById(R.id.ex_rs_gird)
        mTitleTv = findViewById(R.id.ex_rs_title)
        mIconIv = findViewById(R.id.ex_rs_icon)
        // Fixed at two columns, so the items fill the grid row by row in pairs.
        mGirdView.numColumns = 2;
        mAdapter = GridAdapter()

        mGirdView.adapter = mAdapter

        LogX.e("on init")
    }

    private lateinit var mAdapter: GridAdapter
    private lateinit var mTitleTv: TextView
    private lateinit var mIconIv: ImageView

    inner class GridAdapter : BaseAdapter() {

        /**
         * Reuses a recycled cell when the grid passes one and creates a new
         * ExRecommendSiteItemView otherwise, then binds the item at this position through update.
         * A convertView of any other type is returned without binding.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            if (null == convertView) {
                convertView = context.run(::ExRecommendSiteItemView)
            }

            if (convertView is ExRecommendSiteItemView) {
                mDataList[position].run(convertView::update)
            }

            return convertView
        }

        override fun getItem(position: Int): Any {
            return mDataList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return mDataList.size
        }

    }

    override fun onUpdate(vo: BaseExploreVo) {

        if (vo is ExRecommendSiteVo) {
            mTitleTv.text = vo.title

            // Any value starting with "http" (which includes https) is loaded remotely by Glide.
            // Anything else is treated as a drawable resource name in package com.br.pl.
            if (vo.icon.startsWith("http")) {

                Glide.with(context).load(vo.icon).run {
                    into(mIconIv)
                }

            } else {
                //本地图标
                val id = resources.getIdentifier(
                    vo.icon,
                    "drawable",
                    "com.br.pl"
                )

                // getIdentifier returns 0 when no drawable has that name, and in that case the
                // current icon is left as it is.
                if (id > 0) {
                    mIconIv.setImageResource(id)
                }

            }


            render(vo.list)
        }
    }

    private fun render(list: java.util.ArrayList<ExRecommendSiteVo.ItemVo>) {

        LogX.e(list);

        // Copies the elements instead of keeping the caller's list, so later changes to vo.list
        // reach the grid only through another render.
        mDataList.clear();
        mDataList.addAll(list);
        // Reattaches the same adapter, and notifyDataSetChanged then makes the grid query getCount
        // and getView again.
        mGirdView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()


    }


}
