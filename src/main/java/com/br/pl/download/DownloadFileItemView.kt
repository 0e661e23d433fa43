/*
 * Shows one download as a list row with an icon, a title, a status line, a circular progress bar
 * and a status button, and reports taps to an ItemListener. updateUI fills every widget from a
 * DownloadFileItemVo and stores it. The click handler and the long-click handler both pass that
 * stored item to the listener, so updateUI must run before either can fire.
 */
package com.br.pl.download

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.br.pl.R
import com.br.pl.data.download.DownloadDataManager
import com.br.pl.data.download.DownloadFileItemVo
import com.br.pl.ui.CircleProgress
import com.br.pl.utils.ApkUtils
import com.br.pl.utils.DateTimeUtils
import com.br.pl.utils.FileUtils

class DownloadFileItemView : FrameLayout, View.OnClickListener {
    private lateinit var mData: DownloadFileItemVo

    private lateinit var mImgIv: ImageView
    private lateinit var mTitleTv: TextView
    private lateinit var mDesTv: TextView
    private lateinit var mStatusImage: ImageView
    private lateinit var mProgressbar: CircleProgress
    private lateinit var mStatusIcons: View

    /**
     * Set by the owning adapter when the row is created; while it is null, taps do nothing.
     */
    var mListener: ItemListener? = null

    constructor(context: Context?) : super(context) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.download_file_item, this)

        mImgIv = findViewById(R.id.files_item_img)
        mTitleTv = findViewById(R.id.files_item_title)
        mDesTv = findViewById(R.id.files_item_des)
        mProgressbar = findViewById(R.id.down_pgbar)
        mStatusIcons = findViewById<View>(R.id.download_status_icons)
        mStatusImage = findViewById(R.id.download_status_img)

        // The status button and the whole row share one handler, so tapping the pause, start or
        // restart icon reports the same onItemClick as tapping the row.
        mStatusImage.setOnClickListener(this)
        setOnClickListener(this)
        setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // Returning true consumes the long press, so no ordinary click follows it.
                mListener?.onItemLongClick(mData)
                return true
            }
        })
    }

    fun updateUI(vo: DownloadFileItemVo) {
        mData = vo

        // APK files show the app icon read from the archive at vo.path, and other files show a
        // generated thumbnail; either one falls back to the unknown-type image when it is null.
        if (vo.isAPK()) {
            val drawable = ApkUtils.getApkIcon(context, vo.path)
            if (drawable != null) {
                mImgIv.setImageDrawable(drawable)
            } else {
                mImgIv.setImageResource(R.drawable.file_type_unknow)
            }
        } else {
            val thumb = vo.getThumb(context)
            if (thumb == null) {
                mImgIv.setImageResource(R.drawable.file_type_unknow)
            } else {
                mImgIv.setImageBitmap(thumb)
            }
        }

        mTitleTv.setText(vo.name)
        // Rows are reused and a finished download hides the icons, so every bind shows them again first.
        mStatusIcons.setVisibility(View.VISIBLE)
        // Description text and status icon depend on the download status code
        when (vo.status) {
            DownloadDataManager.STATUS_DOWNLOAD_SUCCESS -> {
                mStatusIcons.setVisibility(View.GONE)
                mDesTv.text = DateTimeUtils.timeStamp2Date(vo.createTime, null)
            }

            // Only the text changes here, so the progress bar and status image keep whatever a
            // previous bind of this reused row left in them.
            DownloadDataManager.STATUS_PREPARE_DOWNLOAD -> mDesTv.setText(context.getString(R.string.prepare_download))

            DownloadDataManager.STATUS_DOWNLOADING -> {
                mDesTv.text = context.getString(R.string.downloading) + " " + FileUtils.FormetFileSize(vo.downSize) + "/" + FileUtils.FormetFileSize(vo.totalSize)
                // The percentage comes from integer math on the byte counts, e.g. 512 of 2048
                // gives 512 * 100 / 2048 = 25.
                mProgressbar.setMainProgress((vo.downSize * 100 / vo.totalSize).toInt())
                mStatusImage.setImageResource(R.drawable.download_list_pause)
            }

            DownloadDataManager.STATUS_DOWNLOAD_FAIL -> {
                mDesTv.setText(context.getString(R.string.download_eror))
                mStatusImage.setImageResource(R.drawable.download_list_restart)
            }

            DownloadDataManager.STATUS_DOWNLOAD_PAUSED -> {
                mStatusImage.setImageResource(R.drawable.download_list_start)
                mDesTv.text = DateTimeUtils.timeStamp2Date(vo.createTime, null)
            }
        }
    }

    /**
     * The view that was tapped is ignored; every click reports the bound item.
     */
    override fun onClick(v: View?) {
        if (this.mListener != null) {
            mListener?.onItemClick(mData)
        }
    }

    interface ItemListener {
        fun onItemClick(vo: DownloadFileItemVo)

        fun onItemLongClick(vo: DownloadFileItemVo)
    }
}
