/*
 * Shows one file row with an icon, the file's original name and its formatted last-modified time,
 * and passes taps and long presses to an ItemListener along with the bound item. updateUI must run
 * before the view can be clicked, because both click handlers read the lateinit mData that only
 * updateUI sets.
 */
package com.br.pl.secfile.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.data.model.FilesItemVo
import com.br.pl.data.model.SecFileItemVo
import com.br.pl.utils.ApkUtils
import com.br.pl.utils.DateTimeUtils

class FilesItemView(context: Context?) : FrameLayout(context), View.OnClickListener {
    private lateinit var mImgIv: ImageView
    private lateinit var mTitleTv: TextView
    private lateinit var mDesTv: TextView
    /**
     * Set only by updateUI; the listener receives it as a SecFileItemVo.
     */
    private lateinit var mData: FilesItemVo
    var mListener: ItemListener? = null

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.files_item, this)
        mImgIv = findViewById(R.id.files_item_img)
        mTitleTv = findViewById(R.id.files_item_title)
        mDesTv = findViewById(R.id.files_item_des)
        this.setOnClickListener(this)
        // Returning true consumes the long press, so onClick does not also fire for the same
        // touch.
        this.setOnLongClickListener {
            mListener?.onItemLongClick(mData)
            true
        }
    }

    fun updateUI(vo: FilesItemVo) {
        mData = vo
        // APK files show the icon read from the package file, and other files show the item's
        // thumbnail; either case falls back to the launcher icon when nothing is returned.
        if (vo.isAPK()) {
            val apkInfo = ApkUtils.getApkInfo(context, vo.path)
            if (apkInfo != null) {
                mImgIv.setImageDrawable(apkInfo.icon)
            } else {
                mImgIv.setImageResource(R.mipmap.ic_launcher)
            }
        } else {
            val thumb = vo.getThumb(context)
            if (thumb == null) {
                mImgIv.setImageResource(R.mipmap.ic_launcher)
            } else {
                mImgIv.setImageBitmap(thumb)
            }
        }
        mTitleTv.text = vo.originName
        mDesTv.text = DateTimeUtils.timeStamp2Date(vo.lastModify, null)
    }

    override fun onClick(v: View?) {
        mListener?.onItemClick(mData)
    }


    interface ItemListener {
        fun onItemClick(vo: SecFileItemVo)
        fun onItemLongClick(vo: SecFileItemVo)
    }
}
