/*
 * Shows a section heading in the album list by inflating album_divider_item and writing the item's
 * title into its TextView each time the base class rebinds the view.
 */
package com.br.pl.secfile.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.br.pl.R
import com.br.pl.data.model.SecFileItemVo

/**
 * SecFileItemVo 的标题
 */
class SecDividerItemView(context: Context?) : SecItemBaseView(context) {
    private lateinit var mTitleTv: TextView

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.album_divider_item, this)
        mTitleTv = findViewById(R.id.album_divider_item_title)
    }

    override fun doUpdateUI(vo: SecFileItemVo) {
        mTitleTv.text = vo.title
    }
}
