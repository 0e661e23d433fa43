/*
 * Lists the files of one category (picture, video, other or download) chosen by the first
 * constructor argument, merging the safe folder's ".sec" entries with the plain files of the
 * download folder. Each show or resume calls refreshLocalFiles, which clears the list and starts
 * two background scans whose results are posted back through ThreadManager.postInUI into one
 * shared temporary list. submitFiles sorts and filters that list, but replaces the displayed data
 * only once both scans of the current refresh have reported. A refresh counter makes callbacks
 * from an older refresh return without touching the list. A click opens an item, and a long click
 * asks before deleting it and refreshing.
 */
package com.br.pl.secfile

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.base.sdkbaselib.thread.ThreadManager
import com.base.sdkbaselib.utils.BitmapUtils
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.model.FilesItemVo
import com.br.pl.data.model.SEC_ITEM_TYPE_FILE
import com.br.pl.data.model.SecFileItemVo
import com.br.pl.secfile.views.FilesItemView
import com.br.pl.secfile.views.SecPhotoViewer
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.FileUtils
import com.br.pl.utils.ViewUtils

import java.io.File

/**
 * Category keys, passed to show and matched in onShow for the title and in submitFiles for
 * filtering.
 */
const val TYPE_PICTURE = "picture"

const val TYPE_VIDEO = "video"

const val TYPE_OTHER = "other"

const val TYPE_DOWNLOAD = "download"

class FileListPageView(context: Context, vararg args: Any) : ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener, FilesItemView.ItemListener {

    companion object {
        /**
         * listType becomes args[0], which onShow reads as the category.
         */
        fun show(context: Context, listType: String) {
            ViewWindowManager.showViewWindow(context, FileListPageView(context, listType))
        }
    }

    private lateinit var mBackBtn: View
    private lateinit var mTitleTv: TextView
    private lateinit var mMainLayout: ViewGroup
    private lateinit var mListView: RecyclerView

    private lateinit var mListData: ArrayList<FilesItemVo>
    private lateinit var mAdapter: FileListAdapter
    private lateinit var mEmptyView: View

    private var mType: String = ""

    /**
     * Both flags are cleared at the start of each refresh and set by that refresh's own scan
     * callback, so together they mean both folders have reported.
     */
    @Volatile
    private var mDownloadFolderReady: Boolean = false

    @Volatile
    private var mSecFolderReady: Boolean = false

    /** Counts the refreshes; the scans of an older one, still running, report nothing. */
    private var mRefreshCount = 0

    /**
     * The adapter keeps a reference to mListData, so submitFiles refills that same list instead of
     * replacing it.
     */
    override fun onCreate() {
        inflate(context, R.layout.file_list_page, this)
        mMainLayout = findViewById(R.id.file_list_main)
        mBackBtn = findViewById(R.id.file_back_btn)
        mTitleTv = findViewById(R.id.files_title_tv)
        mBackBtn.setOnClickListener(this)

        mListView = findViewById(R.id.files_list_view)
        mEmptyView = findViewById(R.id.files_empty_view)
        mListData = ArrayList()
        mAdapter = FileListAdapter(mListData)
        mAdapter.setItemListener(this)
        mListView.layoutManager = LinearLayoutManager(context)
        mListView.adapter = mAdapter

        setDragEnable(true)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        mMainLayout.setPadding(0, statusBarHeight, 0, 0)
    }

    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    override fun onShow() {
        super.onShow()
        // args[0] must be a String or this cast throws; a value matching no key leaves the title
        // unchanged and makes submitFiles keep nothing.
        mType = args[0] as String
        when (mType) {
            TYPE_PICTURE -> {
                mTitleTv.text = resources.getText(R.string.picture)
            }

            TYPE_VIDEO -> {
                mTitleTv.text = resources.getText(R.string.video)
            }

            TYPE_OTHER -> {
                mTitleTv.text = resources.getText(R.string.other)
            }

            TYPE_DOWNLOAD -> {
                mTitleTv.text = resources.getText(R.string.download)
            }
        }
        refreshLocalFiles()
    }

    override fun onViewResume() {
        super.onViewResume()
        ViewUtils.setStatusBarDarkMode(true, context as Activity)
        // Runs again on every resume, so files added or removed while this view was hidden show
        // up.
        refreshLocalFiles()
    }

    private fun refreshLocalFiles() {
        // Each scan keeps this number and compares it on the UI thread. For example, if refresh 3
        // is running and a delete starts refresh 4, refresh 3's callbacks see 3 != 4 and drop
        // their results.
        val refresh = ++mRefreshCount
        mDownloadFolderReady = false
        mSecFolderReady = false
        // Cleared at once so entries from the previous refresh do not stay visible while the scans
        // run.
        mListData.clear()
        mAdapter.notifyDataSetChanged()
        // Shared by both scan callbacks of this refresh; it receives the first folder's items,
        // then the second's.
        val tempList = ArrayList<FilesItemVo>()
        ThreadManager.execute {
            val safeDir = SecFileUtil.getSafeDir()
            val file = File(safeDir)
            val list = ArrayList<FilesItemVo>()
            if (file.exists()) {
                // A null result, or an exception turned into null, skips the loop as if the folder
                // were empty.
                val names = try {
                    file.list()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                names?.forEach {
                    if (it.endsWith(".sec")) {
                        try {
                            // Paths are built by plain concatenation, so the directory string must
                            // end with a separator. A file that fails to parse is skipped alone,
                            // and keys missing from the parsed object fall back to the opt
                            // defaults (0 or "").
                            val obj = SecFileUtil.parseFileInfo("${safeDir}${it}")
                            val vo = FilesItemVo(SEC_ITEM_TYPE_FILE)
                            vo.ver = obj.optInt("ver")
                            vo.isSecFile = true
                            vo.path = "${safeDir}${it}"
                            vo.lastModify = obj.optLong("lastModify")
                            vo.fileType = obj.optString("fileType")
                            vo.md5 = obj.optString("md5")
                            vo.metaSize = obj.optInt("metaSize")
                            vo.originSize = obj.optLong("originSize")
                            vo.thumbSize = obj.optInt("thumbSize")
                            vo.originName = obj.optString("originName")
                            vo.originPath = obj.optString("originPath")
                            list.add(vo)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Reported even when the folder does not exist, so the download folder's files still show.
            ThreadManager.postInUI {
                // Stale callback from an earlier refresh.
                if (refresh != mRefreshCount) return@postInUI
                mSecFolderReady = true
                // The first callback to arrive submits only its own folder's items, and
                // submitFiles does not publish them; the second adds its items and publishes both.
                tempList.addAll(list)
                submitFiles(tempList)
            }
        }
        ThreadManager.execute {
            val downloadDir = SecFileUtil.getDownloadDir()
            val file = File(downloadDir)
            val list = ArrayList<FilesItemVo>()
            if (file.exists()) {
                val names = try {
                    file.list()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                names?.forEach {
                    // An entry is only added to the list if it is not a directory, so subfolders
                    // are never listed.
                    val vo = FilesItemVo(SEC_ITEM_TYPE_FILE)
                    vo.isSecFile = false
                    vo.path = "${downloadDir}${it}"
                    val itemFile = File(vo.path)
                    if (!itemFile.isDirectory) {
                        vo.lastModify = itemFile.lastModified()
                        vo.originName = itemFile.name
                        vo.originSize = itemFile.length()
                        // Text after the last dot, or "" when there is none; "a.tar.gz" gives
                        // "gz".
                        vo.fileType = it.substringAfterLast(".", "")
                        //生成缩略图
                        if (vo.isImage()) {
                            // A thumbnail is made only when none exists under this file name, so
                            // an older thumbnail is kept. If decoding gives null or saving fails,
                            // the file is still listed.
                            val thumbFile = File(SecFileUtil.getDownloadThumbbailDir() + itemFile.name + "._thumb")
                            if (!thumbFile.exists()) {
                                val smallBitmap = BitmapUtils.getSmallBitmap(vo.path, 100, 100)
                                if (smallBitmap != null) {
                                    try {
                                        BitmapUtils.saveFile(smallBitmap, thumbFile.absolutePath)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                        list.add(vo)
                    }
                }
            }
            // Reported even when the folder does not exist yet, so the safe folder's files still show.
            ThreadManager.postInUI {
                if (refresh != mRefreshCount) return@postInUI
                mDownloadFolderReady = true
                tempList.addAll(list)
                submitFiles(tempList)
            }
        }
    }

    /**
     * Sorts tempList in place by FilesItemVo's natural order, then keeps items by category:
     * picture and video take both folders, while other and download keep only download-folder
     * files, since both exclude sec files.
     */
    fun submitFiles(tempList: ArrayList<FilesItemVo>) {
        val list = ArrayList<FilesItemVo>()
        tempList.sort()
        tempList.forEach {
            when (mType) {
                TYPE_PICTURE -> {
                    if (it.isImage())
                        list.add(it)
                }

                TYPE_VIDEO -> {
                    if (it.isVideo())
                        list.add(it)
                }

                TYPE_OTHER -> {
                    if (!it.isSecFile && !it.isImage() && !it.isVideo())
                        list.add(it)
                }

                TYPE_DOWNLOAD -> {
                    if (!it.isSecFile)
                        list.add(it)
                }
            }
        }
        // Until both folders have reported, the filtered result is dropped and the old data stays
        // shown.
        if (mDownloadFolderReady && mSecFolderReady) {
            mListData.clear()
            mListData.addAll(list)
            mAdapter.notifyDataSetChanged()
            // The empty view mirrors the published list, so a category with no matches shows it
            // instead of a blank list.
            if (mListData.size == 0) {
                showEmpty()
            } else {
                hideEmpty()
            }
        }
    }

    private fun hideEmpty() {
        mEmptyView.visibility = View.GONE
    }

    private fun showEmpty() {
        mEmptyView.visibility = View.VISIBLE
    }

    override fun onItemClick(vo: SecFileItemVo) {
        // Images open in the in-app viewer, and everything else goes to FileUtils.openFile; a null
        // path throws at the !! below.
        if (vo.isImage()) {
            SecPhotoViewer.show(context, vo)
        } else {
            FileUtils.openFile(context, File(vo.path!!))
        }
    }

    override fun onItemLongClick(vo: SecFileItemVo) {
        val confirmVo = ConfirmDialogView.ConfirmVo()
        confirmVo.title = resources.getString(R.string.important_alert)
        confirmVo.content = resources.getString(R.string.delete_item, vo.originName)
        confirmVo.sureBtnLabel = resources.getString(R.string.delete)
        ConfirmDialogView.show(context, confirmVo, object : ConfirmDialogView.PopWindowResultListener {
            override fun onPopCancel() {
            }

            override fun onPopSure() {
                // The result of delete is ignored; the full refresh then shows whatever remains on
                // disk.
                File(vo.path!!).delete()
                refreshLocalFiles()
            }
        })
    }

    override fun onClick(v: View) {
        // Closes the window the same way as onBackPressed.
        if (v == mBackBtn) {
            close()
        }
    }

}
