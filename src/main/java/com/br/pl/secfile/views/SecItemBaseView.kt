/*
 * Base for album item views: updateUI stores the item and then lets the subclass draw it, and a
 * tap reports the stored item to SecItemListener.
 */
package com.br.pl.secfile.views

import android.content.Context
import android.widget.FrameLayout
import com.br.pl.data.model.SecFileItemVo

/**
 * 相册中加密文件的抽象View
 */
abstract class SecItemBaseView(context: Context?) : FrameLayout(context) {
    var mCurrentVo: SecFileItemVo? = null
    var mListener: SecItemListener? = null

    init {
        setOnClickListener {
            // updateUI must run before the view is clicked, since mCurrentVo is null until then.
            mListener?.onSecItemClick(mCurrentVo!!)
        }
    }

    fun updateUI(vo: SecFileItemVo) {
        mCurrentVo = vo
        doUpdateUI(vo)
    }

    abstract fun doUpdateUI(vo: SecFileItemVo)

    interface SecItemListener {
        fun onSecItemClick(vo: SecFileItemVo)
    }
}
