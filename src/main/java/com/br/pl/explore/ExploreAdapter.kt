/*
 * Binds the explore items to a RecyclerView. Each item's type serves as the view type, which the
 * container factory turns into a container, and binding passes the item to that container's
 * onUpdate. The adapter holds the caller's list itself, so the owner edits that list and then
 * notifies the adapter.
 */
package com.br.pl.explore

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.br.pl.explore.containers.BaseExploreContainer

class ExploreAdapter(private val mContext: Context, mArr: MutableList<out BaseExploreVo>) : RecyclerView.Adapter<ExploreAdapter.ExploreVH>(){

    /**
     * The cast keeps the same list object, so changes the owner makes to it are seen here.
     */
    private  val  mArr: MutableList<BaseExploreVo> =  mArr as MutableList<BaseExploreVo>

    override fun getItemViewType(position: Int): Int {
        return mArr[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup ?, viewType: Int): ExploreVH {
        val container = ExploreContainerFactory.createContainer(mContext, viewType)
        return ExploreVH(container)
    }

    override fun getItemCount(): Int {
        return mArr.size
    }

    override fun onBindViewHolder(holder: ExploreVH ?, position: Int) {
        val vo = mArr[position]
        // In this signature the holder can be null; a null holder is skipped.
        holder?.update(vo)
    }

    class ExploreVH(val view: BaseExploreContainer) : RecyclerView.ViewHolder(view) {
        fun update(vo: BaseExploreVo) {
            view.onUpdate(vo)
        }

    }
}
