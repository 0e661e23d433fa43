/*
 * Shows the files kept in the safe directory as a four-column grid with date dividers, and imports
 * photos into that directory. Opening or resuming the window calls refreshLocalFiles, which reads
 * the directory on a worker thread, builds one item per ".sec" file and hands the result to
 * updateList on the UI thread. The adapter is built on albumList, and updateList refills that same
 * list in place before notifying, so both share one list. An import passes through a confirm
 * dialog, a storage permission check, the system picker, encoding into a new ".sec" file and
 * deletion of the original, and each step starts only when the one before succeeds.
 */
package com.br.pl.secfile

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.PApp
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.model.SEC_ITEM_TYPE_DIVIDER
import com.br.pl.data.model.SEC_ITEM_TYPE_FILE
import com.br.pl.data.model.SecFileItemVo
import com.br.pl.home.HomePageManager
import com.br.pl.permission.OnPermissionResultListener
import com.br.pl.permission.STORAGE_PERMISSIONS
import com.br.pl.permission.SecPermissionActivity
import com.br.pl.secfile.views.SecItemBaseView
import com.br.pl.secfile.views.SecPhotoViewer
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.DateTimeUtils
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.Utils
import com.br.pl.utils.ViewUtils
import java.io.File
import java.io.IOException

/**
 * Receives its own button clicks, status bar height changes and item clicks from the adapter, and
 * init wires up each of these.
 */
class SecAlbumPageView(context: Context, vararg args: Any) : ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener, SecItemBaseView.SecItemListener {


    companion object {
        fun show(context: Context) {
            ViewWindowManager.showViewWindow(context, SecAlbumPageView(context))
        }
    }

    /**
     * Every lateinit field is assigned in init, so touching one before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        init()
    }


    private lateinit var mBackBtn: View
    private lateinit var mImportBtn: View
    private lateinit var mMainLayout: LinearLayout
    private lateinit var mEmptyView: View
    private lateinit var albumRecyclerView: RecyclerView
    /**
     * It is passed to the adapter once and never replaced, so updateList must change its contents
     * rather than assign a new list.
     */
    private lateinit var albumList: ArrayList<SecFileItemVo>
    private lateinit var albumAdapter: SecFileAdapter



    fun init() {
        val v = View.inflate(context, R.layout.album_page, this)

        albumRecyclerView = v.findViewById<RecyclerView>(R.id.rv_items_view)
        mMainLayout = v.findViewById<LinearLayout>(R.id.album_ll_main)
        mImportBtn = v.findViewById(R.id.files_import_btn)
        mBackBtn = v.findViewById(R.id.back_btn)
        mEmptyView = v.findViewById(R.id.album_empty_view)
        mBackBtn.setOnClickListener(this)
        mImportBtn.setOnClickListener(this)

        albumRecyclerView.layoutManager = GridLayoutManager(context, 4)
        albumList = ArrayList<SecFileItemVo>()

        albumAdapter = SecFileAdapter(albumList)

        albumRecyclerView.adapter = albumAdapter
        albumAdapter.secItemListener = this
        // After this registration, onStatusBarHeightChange keeps the content below the status bar.
        StatusBarManager.registerStatusBarHeightChangeListener(this)

        setDragEnable(true)

    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        this.mMainLayout.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Returning true consumes the back event: the window goes home, while the on-screen back
     * button calls close instead.
     */
    override fun onBackPressed(): Boolean {
        HomePageManager.gotoHome()
        return true
    }

    override fun onShow() {
        super.onShow()
        HomePageManager.showBottomBar()
        // The files are loaded only after storage permission is granted, and a refusal leaves the
        // grid as it was and shows a toast.
        SecPermissionActivity.show(context, STORAGE_PERMISSIONS, object : OnPermissionResultListener {
            override fun onPermissionGranted(isGranted: Boolean) {
                if (isGranted) {
                    refreshLocalFiles()
                } else {
                    ToastUtil.show(context, R.string.permission_error)
                }
            }
        })
    }

    override fun onViewResume() {

        // The context is cast to Activity, so a window built with any other kind of context fails
        // here with ClassCastException.
        ViewUtils.setStatusBarDarkMode(true, context as Activity)
        // Unlike onShow, this reload runs without asking for permission first.
        refreshLocalFiles()

    }


    /**
     * If the directory does not exist, nothing is posted and the grid keeps its previous content.
     * Paths are built as dir plus name with no separator added, so the directory string is used as
     * a plain prefix.
     */
    internal fun refreshLocalFiles() {
        ThreadManager.execute(Runnable {
            val dir = SecFileUtil.getSafeDir()

            val file = File(dir)

            val secFiles = ArrayList<SecFileItemVo>()
            if (file.exists()) {
                var fileNames: Array<String>? = null
                try {
                    // If listing throws or returns null, fileNames stays null, and an empty list
                    // is still posted, which shows the empty view.
                    fileNames = file.list()
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
                if (null != fileNames && fileNames.isNotEmpty()) {
                    for (name in fileNames) {
                        if (name.endsWith(".sec")) {
                            // A file whose info fails to parse is skipped by the catch, so one bad
                            // file does not stop the others from loading.
                            try {
                                val fileInfo = SecFileUtil.parseFileInfo(dir + name)
                                val secFileItem = SecFileItemVo(SEC_ITEM_TYPE_FILE)
                                secFileItem.ver = fileInfo.optInt("ver")
                                secFileItem.path = dir + name
                                secFileItem.lastModify = fileInfo.optLong("lastModify")
                                secFileItem.fileType = fileInfo.optString("fileType")
                                secFileItem.md5 = fileInfo.optString("md5")
                                secFileItem.metaSize = fileInfo.optInt("metaSize")
                                secFileItem.originSize = fileInfo.optLong("originSize")
                                secFileItem.thumbSize = fileInfo.optInt("thumbSize")
                                secFileItem.originName = fileInfo.optString("originName")
                                secFileItem.originPath = fileInfo.optString("originPath")

                                secFiles.add(secFileItem)
                            } catch (ex: Throwable) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
                // The result goes back to the UI thread because updateList changes views and
                // notifies the adapter.
                ThreadManager.postInUI(Runnable { updateList(secFiles) })
            }
        })

    }

    /**
     * The input is sorted by SecFileItemVo's own ordering, and the grouping below relies on items
     * with the same date being next to each other.
     */
    internal fun updateList(list: ArrayList<SecFileItemVo>) {
        albumList.clear()
        list.sort()

        val todayTStr = DateTimeUtils.timeStamp2Date(System.currentTimeMillis(), resources.getString(R.string.album_divider_tf))
        // Yesterday is now minus 86,400,000 ms (24 hours). It is formatted with the same pattern
        // as today so that string equality picks out items from either day.
        val yestodayTStr = DateTimeUtils.timeStamp2Date(System.currentTimeMillis() - 60 * 60 * 24 * 1000, resources.getString(R.string.album_divider_tf))
        val todayStr = resources.getString(R.string.today)
        val yestodayStr = resources.getString(R.string.yesterday)
        // This year's text is removed from titles, so dates in the current year show without the
        // year.
        val cYear = DateTimeUtils.timeStamp2Date(System.currentTimeMillis(), resources.getString(R.string.album_year_tf))
        if (list.size > 0) {
            mEmptyView.visibility = View.GONE
            // currTitle makes sure each of today and yesterday gets a single divider.
            // currRangeTitle holds the range title waiting to be written for older items.
            var currTitle: String = ""
            var currRangeTitle: String = ""
            val groupList = ArrayList<SecFileItemVo>()

            // Today's and yesterday's items get their own headers; older items are grouped by date range
            list.forEach { vo ->
                val title = getTimeTitle(vo.lastModify, todayTStr, yestodayTStr, cYear)
                if (title == todayStr || title == yestodayStr) {
                    if (title != currTitle) {
                        currTitle = title
                        val item = SecFileItemVo(SEC_ITEM_TYPE_DIVIDER)
                        item.title = title
                        albumList.add(item)
                    }
                    albumList.add(vo)
                } else {

                    groupList.add(vo)
                    // For example, with the 13th older item the range title is computed and
                    // stored. With the 14th, if the title has changed, a divider with the stored
                    // title and the first 13 items go to albumList, and the group restarts with
                    // only the 14th item. If the title is unchanged, the group keeps growing and
                    // is checked again with each later item.
                    if (groupList.size > 12) {
                        // The start of the range is the last grouped item's time and the end is
                        // the first's.
                        val title = getTimeTitle(groupList[groupList.size - 1].lastModify, groupList[0].lastModify, cYear)
                        if (currRangeTitle == "") {
                            currRangeTitle = title
                        }
                        if (currRangeTitle != title) {
                            val item = SecFileItemVo(SEC_ITEM_TYPE_DIVIDER)
                            item.title = currRangeTitle
                            albumList.add(item)

                            val nextVo = groupList[groupList.size - 1]

                            groupList.remove(nextVo)

                            albumList.addAll(groupList)

                            groupList.clear()
                            groupList.add(nextVo)
                            currRangeTitle = ""

                        }
                    }
                }
            }
            // Older items that are left over get a divider made from the first item's date
            // followed by the "before" string.
            if (groupList.size > 0) {
                val firstTitle = getTimeTitle(groupList[0].lastModify, todayTStr, yestodayTStr, cYear)
                val item = SecFileItemVo(SEC_ITEM_TYPE_DIVIDER)
                item.title = firstTitle + resources.getString(R.string.before)
                albumList.add(item)
                albumList.addAll(groupList)
            }

            // albumList cannot be empty here, because every input item went into it directly or
            // through groupList. The leading divider is dropped so the grid starts with cells.
            if (albumList[0].type == SEC_ITEM_TYPE_DIVIDER) {
                albumList.removeAt(0)
            }

            albumAdapter.notifyDataSetChanged()
        } else {
            // albumList was already cleared, so this notify empties the grid before the empty view
            // is shown.
            albumAdapter.notifyDataSetChanged()
            mEmptyView.visibility = View.VISIBLE
        }
    }


    /**
     * Both timestamps are formatted with the divider pattern and this year's text is removed.
     * Equal strings give one date, and different ones are joined as "start-end".
     */
    private fun getTimeTitle(startTs: Long, endTs: Long, yearStr: String): String {
        val sTimeStr = DateTimeUtils.timeStamp2Date(startTs, resources.getString(R.string.album_divider_tf)).replace(yearStr, "")
        val eTimeStr = DateTimeUtils.timeStamp2Date(endTs, resources.getString(R.string.album_divider_tf)).replace(yearStr, "")
        if (sTimeStr == eTimeStr) {
            return sTimeStr
        } else {
            return sTimeStr + "-" + eTimeStr
        }
    }

    /**
     * Returns the today or yesterday label when the date matches; otherwise it returns the
     * formatted date without this year's text. updateList compares the result against those
     * labels.
     */
    private fun getTimeTitle(ts: Long, todayDateStr: String, yestodayDateStr: String, yearStr: String): String {

        var timeStr = DateTimeUtils.timeStamp2Date(ts, resources.getString(R.string.album_divider_tf))

        if (timeStr == todayDateStr) {
            timeStr = resources.getString(R.string.today)
        } else if (timeStr == yestodayDateStr) {
            timeStr = resources.getString(R.string.yesterday)
        }

        return timeStr.replace(yearStr, "")
    }

    override fun onClick(v: View) {

        if (v == mImportBtn) {
            // The confirm message has the app name inserted.
            val msg = context.getString(R.string.import_file_tip, PApp.appName)

            ConfirmDialogView.show(context, context.resources.getString(R.string.important_alert), msg, object : ConfirmDialogView.PopWindowResultListener {
                override fun onPopSure() {
                    selectPhotos()
                }

                // Cancelling leaves everything unchanged.
                override fun onPopCancel() {

                }

            })
        } else if (v == mBackBtn) {
            close()
        }
    }

    override fun onSecItemClick(vo: SecFileItemVo) {
        // Only images open in the viewer, and clicks on other items do nothing.
        if (vo.isImage()) {
            SecPhotoViewer.show(context, vo)
        }
    }

    private fun selectPhotos() {

        // Permission is asked again at import time, and the picker opens only once it is granted.
        SecPermissionActivity.show(context, STORAGE_PERMISSIONS, object : OnPermissionResultListener {
            override fun onPermissionGranted(isGranted: Boolean) {

                if (isGranted) {
                    startPickPhotoOrVideo()
                } else {
                    ToastUtil.show(context, R.string.permission_error, false)
                }
            }
        })

    }

    private fun startPickPhotoOrVideo() {
        SysPickActivity.show(context, object : OnPickResultListener {
            override fun OnPick(filePath: String?) {
                if (null != filePath) {
                    LogX.e(filePath)

                    // A non-photo path is rejected before any work is done, and the safe directory
                    // check must pass before encoding starts.
                    if (!AlUtils.isPhoto(filePath)) {
                        ToastUtil.show(context, R.string.import_file_onlyimg)
                        return
                    }

                    if (!SecFileUtil.checkSafeDir()) {
                        ToastUtil.show(context, R.string.import_file_error)
                        return
                    }

                    // Encoding and writing run off the UI thread. If encodeFile returns null,
                    // nothing is written and no message is shown.
                    ThreadManager.execute(Runnable {

                        val fs = File(filePath)
                        val fsData = SecFileUtil.encodeFile(fs)

                        if (fsData != null) {
                            // The file is named from the current time in milliseconds, and its
                            // ".sec" suffix is what refreshLocalFiles looks for.
                            val dstFs = File(SecFileUtil.getSafeDir() + System.currentTimeMillis() + ".sec")
                            try {
                                dstFs.writeBytes(fsData)
                            } catch (e: IOException) {
                                // The original is kept, and a partly written copy removed.
                                dstFs.delete()
                                ToastUtil.show(context, R.string.import_file_error)
                                return@Runnable
                            }
                            // The original is deleted only after the encoded copy has been
                            // written. The album is then told it was removed, and the reload makes
                            // the new item appear in the grid.
                            ThreadManager.postInUI(Runnable {
                                ToastUtil.show(context, R.string.import_file_success)
                                refreshLocalFiles()
                                fs.delete()
                                Utils.refreshAlbumRemove(context, fs)
                            })
                        }

                    })

                } else {
                    ToastUtil.show(context, R.string.import_file_error)
                }
            }
        })
    }
}
