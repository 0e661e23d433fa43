/*
 * Backs a list of search suggestions, showing each SearchSugVo's title in a recycled row view and
 * caching child lookups in the row's tag.
 */
package com.br.pl.browser.search

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.br.pl.R

class SearchSugAdapter(
    val mContext: Context,
    val mData: ArrayList<SearchSugVo> = ArrayList()
) : BaseAdapter() {

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    /**
     * Ids are positions, so they change when mData is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        // A recycled row keeps its tag cache, so lookups are reused.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.search_sug_item, parent, false)
        }
        val tv = view!!.findViewOften<TextView>(R.id.search_sug_title)

        tv.text = mData[position].title
        return view
    }

    /**
     * findView简单实现，可使用viewholder代替
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> View.findViewOften(viewId: Int): T {
        // The row's tag holds a SparseArray keyed by view id; if the tag is something else it is
        // replaced with a fresh cache.
        val viewHolder = tag as? SparseArray<View> ?: SparseArray<View>()
        tag = viewHolder
        var view: View? = viewHolder.get(viewId)
        if (view == null) {
            view = findViewById<View>(viewId)
            viewHolder.put(viewId, view)
        }
        return view as T
    }
}
