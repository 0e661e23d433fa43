package com.br.pl.secfile

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.br.pl.data.model.FilesItemVo
import com.br.pl.secfile.views.FilesItemView

/**
 *
 * @param list List<FilesItemVo>
 * RecyclerView.Adapter(ViewHolder)
 */
open class FileListAdapter(list: List<FilesItemVo>) : RecyclerView.Adapter<FileListAdapter.ViewHolder>() {

    /**
     * Kept by reference. Later changes show only after a notify call.
     */
    private var mList = list
    var mListener: FilesItemView.ItemListener? = null

    /**
     * 设置itemView被点击的回调
     * @param listener ItemListener
     */
    fun setItemListener(listener: FilesItemView.ItemListener) {
        mListener = listener
    }

    /**
     * 创建itemView
     * @param parent ViewGroup
     * @param viewType Int
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = FilesItemView(parent!!.context)
        // Copied when the view is created, so setItemListener affects only views created
        // afterwards.
        v.mListener = mListener
        return ViewHolder(v)
    }

    /**
     * 获取创建的总数量
     * @return Int
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * 更新UI
     * @param holder ViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val vo = mList[position]
        holder?.updateData(vo)
    }

    /**
     * ViewHolder
     * @param v FilesItemView
     * 调用更新UI方法
     */
    open class ViewHolder(v: FilesItemView) : RecyclerView.ViewHolder(v) {
        /**
         * 更新UI
         * @param vo FilesItemVo
         * @return Unit
         */
        fun updateData(vo: FilesItemVo) {
            // Only a FilesItemView is updated. Any other view is left unchanged.
            when (itemView) {
                is FilesItemView -> (itemView as FilesItemView).updateUI(vo)
                else -> {
                }
            }
        }
    }
}
