/*
 * Shows a window listing downloaded files, where a tap opens a finished file or pauses, resumes or
 * retries an unfinished one, and a long press deletes it after confirmation. onCreate builds the
 * views and binds the adapter to a Vector that refreshLocalFiles refills from DownloadDataManager
 * each time the window is shown. The page listens to DownloadManager only between onShow and
 * onClose. Progress, completion and failure events carry no row to update, so each one redraws the
 * whole list.
 */
package com.br.pl.download

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.download.DownloadDataManager
import com.br.pl.data.download.DownloadFileItemVo
import com.br.pl.secfile.views.SecPhotoViewer
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.ApkUtils
import com.br.pl.utils.FileUtils
import com.br.pl.utils.ViewUtils

import java.io.File
import java.util.Vector

import org.wlf.filedownloader.DownloadFileInfo

/**
 * The page itself is the listener for the back button, status bar height, item taps and download
 * events.
 */
class DownloadListPageView(context: Context, vararg args: Any) : ViewWindow(context, *args),
        View.OnClickListener, StatusBarHeightChangeListener, DownloadFileItemView.ItemListener, DownloadManager.DownloadListener {

    private lateinit var mMainLayout: ViewGroup
    private lateinit var mBackBtn: View
    private lateinit var mEmptyView: View
    private lateinit var mTitleTv: TextView

    /**
     * The adapter receives this Vector in onCreate, and every list change here edits it in place
     * and then calls notifyDataSetChanged.
     */
    private lateinit var mListData: Vector<DownloadFileItemVo>
    private lateinit var mListView: RecyclerView
    private lateinit var mAdapter: DownloadListAdapter

    private var mHandler: Handler? = null

    override fun onCreate() {
        View.inflate(context, R.layout.download_page, this)

        mHandler = Handler()

        mMainLayout = findViewById(R.id.file_list_main)

        mBackBtn = findViewById(R.id.file_back_btn)
        mTitleTv = findViewById(R.id.files_title_tv)
        mBackBtn.setOnClickListener(this)

        mListView = findViewById(R.id.files_list_view)
        mEmptyView = findViewById(R.id.files_empty_view)

        mListData = Vector()
        mAdapter = DownloadListAdapter(mListData)
        mAdapter.setItemListener(this)
        mListView.layoutManager = LinearLayoutManager(context)
        mListView.adapter = mAdapter

        dragEnable = true
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    /**
     * Top padding keeps the content below the status bar. For example, a height of 48 pushes the
     * layout down 48 pixels.
     */
    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        mMainLayout.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Returning true marks the back press as handled once the window is closed.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    /**
     * Reloading on every show picks up downloads added while the page was hidden. The listener is
     * registered after the reload, so its redraws cover the fresh data.
     */
    override fun onShow() {
        super.onShow()
        refreshLocalFiles()
        DownloadManager.registerDownloadListener(this)
    }

    override fun onViewResume() {
        // The cast requires the window's context to be an Activity. Any other context throws
        // ClassCastException here.
        ViewUtils.setStatusBarDarkMode(true, context as Activity)
    }

    /**
     * The list is rebuilt from scratch, so entries removed elsewhere disappear. With zero
     * downloads the empty view is shown, and the adapter is still notified so stale rows clear.
     */
    private fun refreshLocalFiles() {
        mListData.clear()
        mListData.addAll(DownloadDataManager.getAllDownloads(context.applicationContext))
        if (mListData.size == 0) {
            showEmpty()
            mAdapter.notifyDataSetChanged()
        } else {
            hideEmpty()
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun hideEmpty() {
        mEmptyView.visibility = View.GONE
    }

    private fun showEmpty() {
        mEmptyView.visibility = View.VISIBLE
    }

    override fun onItemClick(vo: DownloadFileItemVo) {
        when {
            // Only a finished download opens the file. Other statuses go to the download manager instead.
            vo.status == DownloadDataManager.STATUS_DOWNLOAD_SUCCESS-> when {
                vo.isImage() -> SecPhotoViewer.show(context, vo)
                vo.isAPK() -> ApkUtils.install(context, File(vo.path), vo.url)
                else -> FileUtils.openFile(context, File(vo.path))
            }
            else -> {
                // Downloading pauses, paused resumes and failed re-downloads. Any other status does nothing
                // here but still redraws.
                when(vo.status) {
                    DownloadDataManager.STATUS_DOWNLOADING->DownloadManager.pauseDownload(context, vo.id, vo.url)
                    DownloadDataManager.STATUS_DOWNLOAD_PAUSED->DownloadManager.resumeDownload(context, vo.id, vo.url)
                    DownloadDataManager.STATUS_DOWNLOAD_FAIL->DownloadManager.redownload(context, vo.id, vo.url)
                    else ->{}
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Nothing is removed unless the user confirms. Cancelling leaves both the list and the
     * download untouched.
     */
    override fun onItemLongClick(vo: DownloadFileItemVo) {
        val confirmVo = ConfirmDialogView.ConfirmVo()
        confirmVo.title = resources.getString(R.string.important_alert)
        confirmVo.content = resources.getString(R.string.delete_item, vo.originName)
        confirmVo.sureBtnLabel = resources.getString(R.string.delete)

        ConfirmDialogView.show(context, confirmVo, object : ConfirmDialogView.PopWindowResultListener {
            override fun onPopSure() {
                // The row is dropped from the local list directly instead of reloading, so the
                // list changes even before DownloadManager finishes removing the entry.
                mListData.remove(vo)
                DownloadManager.removeDownload(context, vo.id, vo.url)
                mAdapter.notifyDataSetChanged()
            }
            override fun onPopCancel() {
            }
        })
    }

    override fun onClick(v: View) {
        if (v == mBackBtn) close()
    }

    /**
     * The sizes are ignored. Every progress tick of any download redraws all rows.
     */
    override fun onProgress(downSize: Long, totalSize: Long) {
        mAdapter.notifyDataSetChanged()
    }

    override fun onComplete(fi: DownloadFileInfo?) {
        mAdapter.notifyDataSetChanged()
    }

    override fun onFail(fi: DownloadFileInfo?, errMsg: String?) {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Unregistering here pairs with the registration in onShow, so a closed page gets no further
     * download callbacks.
     */
    override fun onClose() {
        super.onClose()
        DownloadManager.unRegisterDownloadListener(this)
    }

    companion object {
        /**
         * Each call creates a new page instance and hands it to ViewWindowManager, which runs its
         * lifecycle.
         */
        fun show(context: Context) {
            ViewWindowManager.showViewWindow(context, DownloadListPageView(context))
        }
    }
}
