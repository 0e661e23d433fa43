/*
 * Feeds a fixed list of DownloadFileItemVo to a RecyclerView, building each row as a
 * DownloadFileItemView in code. The listener is handed to each row when it is created, and binding
 * just forwards the item at that position to the row.
 */
package com.br.pl.download

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.br.pl.data.download.DownloadFileItemVo

open class DownloadListAdapter(private var mList: List<DownloadFileItemVo>) : RecyclerView.Adapter<DownloadListAdapter.ViewHolder>() {

    var mListener: DownloadFileItemView.ItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val view = DownloadFileItemView(context)
        // The listener is copied only when a row is created, so setItemListener must be called
        // before the list first lays out. Rows built earlier keep their old listener.
        view.mListener = mListener
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setItemListener(listener: DownloadFileItemView.ItemListener) {
        this.mListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val vo = mList[position]
        if (holder != null){
            holder.updateData(vo)
        }
    }

    open class ViewHolder(v: DownloadFileItemView) : RecyclerView.ViewHolder(v) {
        fun updateData(vo: DownloadFileItemVo) {
            // Every holder is built from a DownloadFileItemView, so this check only guards the
            // cast.
            if (itemView is DownloadFileItemView) {
                (itemView as DownloadFileItemView).updateUI(vo)
            }
        }
    }
}
