/*
 * Shows one encrypted album file as a thumbnail image, using the item's getThumb result or the
 * launcher icon when no thumbnail is returned; taps are handled by SecItemBaseView.
 */
package com.br.pl.secfile.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.br.pl.R
import com.br.pl.data.model.SecFileItemVo

/**
 * 相册中的单个文件 item
 */
class SecFileItemView(context: Context?) : SecItemBaseView(context) {
    private lateinit var mImgIv: ImageView

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.album_file_item, this)
        mImgIv = findViewById(R.id.album_item_img)
    }

    override fun doUpdateUI(vo: SecFileItemVo) {
        val thumb = vo.getThumb(context)
        if (thumb == null) {
            mImgIv.setImageResource(R.mipmap.ic_launcher)
        } else {
            mImgIv.setImageBitmap(thumb)
        }
    }
}
