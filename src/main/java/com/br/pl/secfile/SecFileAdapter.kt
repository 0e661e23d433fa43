/*
 * Presents a fixed list of SecFileItemVo entries in a RecyclerView, where each entry's type picks
 * between a divider view and a file view. getItemViewType feeds that type to onCreateViewHolder,
 * which builds the matching SecItemBaseView and hands it the adapter's current secItemListener.
 * onBindViewHolder then pushes the entry at each position into its view through
 * BasicViewHolder.updateData. When the adapter is attached to a RecyclerView with a
 * GridLayoutManager, the same type also decides how many grid spans each position takes.
 */
package com.br.pl.secfile

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.br.pl.data.model.SEC_ITEM_TYPE_DIVIDER
import com.br.pl.data.model.SEC_ITEM_TYPE_FILE
import com.br.pl.data.model.SecFileItemVo
import com.br.pl.secfile.views.SecDividerItemView
import com.br.pl.secfile.views.SecFileItemView
import com.br.pl.secfile.views.SecItemBaseView

class SecFileAdapter(private val mSecItemList: List<SecFileItemVo>) : RecyclerView.Adapter<SecFileAdapter.BasicViewHolder>(){

    /**
     * This is read only when a view is created, so set it before views are built; views made
     * earlier keep the listener they already got.
     */
    var secItemListener : SecItemBaseView.SecItemListener? = null

    open class BasicViewHolder(v: SecItemBaseView) : RecyclerView.ViewHolder(v) {
        fun updateData(vo : SecFileItemVo) : Unit{

            if(itemView is SecItemBaseView) {

                (itemView as SecItemBaseView).updateUI(vo)

            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SecFileAdapter.BasicViewHolder {

        // If viewType matches neither constant, view stays unassigned and reading it below throws
        // UninitializedPropertyAccessException.
        lateinit var view : SecItemBaseView

        // 0: divider, 1: file
        when(viewType){

            SEC_ITEM_TYPE_DIVIDER -> {

                view = SecDividerItemView(parent!!.context)

            }
            SEC_ITEM_TYPE_FILE -> {

                view = SecFileItemView(parent!!.context)

            }

        }

        view.mListener = secItemListener
        return BasicViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {

        return mSecItemList.get(position).type

    }


    override fun getItemCount(): Int {
        return mSecItemList.size
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)

        val layoutManager = recyclerView!!.layoutManager

        if(layoutManager is GridLayoutManager) {

            // dividers span the whole row, files take one cell
            layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (getItemViewType(position)) {
                        // A divider asks for 4 spans and a file for 1; any unknown type also falls
                        // back to 1.
                        SEC_ITEM_TYPE_DIVIDER -> 4
                        SEC_ITEM_TYPE_FILE -> 1
                        else -> 1
                    }
                }
            }

        }

    }

    override fun onBindViewHolder(holder: SecFileAdapter.BasicViewHolder?, position: Int) {


        val vo = mSecItemList.get(position)

        holder?.updateData(vo)

    }



}
