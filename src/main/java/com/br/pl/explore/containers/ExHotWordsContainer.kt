/*
 * Hot-words container that lays items out in a two-column grid. onInit inflates the layout, finds
 * the grid and divider and attaches GridAdapter; it must run before onUpdate, which needs these
 * lateinit fields. onUpdate copies an ExHotWordVo's items into mDataList, which the adapter reads
 * for count and cells, then refreshes the grid and resizes the divider.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout

import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.explore.BaseExploreVo
import com.br.pl.ui.WrapContentGridView

/**
 * 热点资讯Container
 */
class ExHotWordsContainer(context: Context?) : BaseExploreContainer(context) {

    private lateinit var mAdapter: GridAdapter
    private lateinit var mDivider: View
    private lateinit var mGirdView: WrapContentGridView
    private var mDataList = ArrayList<ExHotWordVo.ItemVo>()

    override fun onInit() {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.ex_container_hotword, this)

        mGirdView = findViewById(R.id.ex_hotword_gird)
        mDivider = findViewById(R.id.ex_hotword_div)

        mGirdView.numColumns = 2
        mAdapter = GridAdapter()
        mGirdView.adapter = mAdapter
        LogX.e("on init")
    }

    override fun onUpdate(vo: BaseExploreVo) {
        if (vo is ExHotWordVo) {
            LogX.e("on update", vo.list)
            render(vo.list)
        }
    }

    /**
     * Cells are ExHotWordItemView instances, reused when the grid passes one back; item ids are
     * just the positions.
     */
    inner class GridAdapter : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertViewRef = convertView
            if (convertViewRef == null) {
                convertViewRef = ExHotWordItemView(context)
            }
            if (convertViewRef is ExHotWordItemView) {
                val vo = mDataList[position]
                convertViewRef.update(vo)
            }
            return convertViewRef!!
        }

        override fun getItem(position: Int): Any {
            return mDataList[position]
        }

        override fun getCount(): Int {
            return mDataList.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    private fun render(list: ArrayList<ExHotWordVo.ItemVo>) {
        // Copies the items rather than keeping the list, so later changes to the view object's
        // list don't reach the adapter before the next update.
        mDataList.clear()
        mDataList.addAll(list)
        mGirdView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        // Divider height follows the row count: 5 items give ceil(2.5) = 3 rows, so the height is
        // 3 × 40dp in pixels × 0.6.
        mDivider.layoutParams.height = (Math.ceil(list.size * 0.5) * DensityUtil.dip2px(context, 40f) * 0.6).toInt()
    }
}
