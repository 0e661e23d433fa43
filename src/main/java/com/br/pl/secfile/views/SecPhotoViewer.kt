/*
 * Shows one stored file item as a zoomable image in a full-screen window, with back, delete,
 * export and share actions. show() passes the item as the window's first argument. onCreate binds
 * the views and listeners, and onShow reads the file bytes on a worker thread, then posts the
 * decoded bitmap to the UI thread. The bytes kept in mCurrentFileByteArray are what export and
 * share later write out, so both do nothing useful until loading has filled them.
 */
package com.br.pl.secfile.views

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.sdkbaselib.thread.ThreadManager
import com.base.sdkbaselib.utils.BitmapUtils
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.model.SecFileItemVo
import com.br.pl.permission.OnPermissionResultListener
import com.br.pl.permission.STORAGE_PERMISSIONS
import com.br.pl.permission.SecPermissionActivity
import com.br.pl.secfile.SecFileUtil
import com.br.pl.share.ShareManager
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.AnimUtils
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.Utils
import com.br.pl.utils.ViewUtils
import com.github.chrisbanes.photoview.PhotoView
import com.github.ybq.android.spinkit.SpinKitView
import java.io.File
import java.io.FileOutputStream

class SecPhotoViewer(context: Context, vararg args: Any) : ViewWindow(context, *args),
    View.OnClickListener {
    companion object {
        /**
         * The item becomes args[0], which onShow casts back to SecFileItemVo, so it must stay the
         * first argument.
         */
        fun show(context: Context, vo: SecFileItemVo) {
            ViewWindowManager.showViewWindow(context, SecPhotoViewer(context, vo))
        }
    }

    lateinit var mPhotoView: PhotoView
    lateinit var mBackBtn: ImageView
    lateinit var mHeader: ViewGroup
    lateinit var mLoading: SpinKitView
    lateinit var mDeleteBtn: ImageView
    lateinit var mExportBtn: ImageView
    lateinit var mShareBtn: ImageView
    /**
     * Assigned in onShow, so the click handlers that read it depend on onShow having run first.
     */
    private lateinit var mCurrentSecItem: SecFileItemVo
    /**
     * Stays null until the background load succeeds; export and share check it to decide whether
     * there is anything to write.
     */
    private var mCurrentFileByteArray: ByteArray? = null

    override fun onCreate() {
        inflate(context, R.layout.sec_photo_viewer, this)
        mPhotoView = findViewById(R.id.sec_photo_view)
        mHeader = findViewById(R.id.sec_pho_header)
        mLoading = findViewById(R.id.sec_photo_view_loading)
        mDeleteBtn = findViewById(R.id.sec_pho_menu_del)
        mExportBtn = findViewById(R.id.sec_pho_menu_export)
        mShareBtn = findViewById(R.id.sec_pho_menu_share)
        mBackBtn = findViewById(R.id.sec_pho_menu_back)
        ViewUtils.setStatusBarDarkMode(false, getActivity())
        // A single tap anywhere on the photo closes the viewer the same way the back button does.
        mPhotoView.setOnPhotoTapListener { _, _, _ ->
            onBackPressed()
        }
        // Pads the header top by the reported status bar height so the header buttons sit below
        // the status bar.
        StatusBarManager.registerStatusBarHeightChangeListener(object :
            StatusBarHeightChangeListener {
            override fun onStatusBarHeightChange(height: Int) {
                mHeader.setPadding(0, height, 0, 0)
            }
        })

        mBackBtn.setOnClickListener(this)
        mDeleteBtn.setOnClickListener(this)
        mShareBtn.setOnClickListener(this)
        mExportBtn.setOnClickListener(this)
    }

    override fun onShow() {
        // The load starts here, on each show, rather than in onCreate.
        mCurrentSecItem = args[0] as SecFileItemVo
        ThreadManager.execute {
            // Items with isSecFile have metadata and a thumbnail stored before the image. For
            // example, with metaSize 64 and thumbSize 2048, reading starts at offset 2112 and
            // takes originSize bytes.
            if (mCurrentSecItem.isSecFile) {
                mCurrentFileByteArray = SecFileUtil.getFileByteArray(
                    mCurrentSecItem.path,
                    mCurrentSecItem.metaSize + mCurrentSecItem.thumbSize,// skip the metadata and thumbnail
                    mCurrentSecItem.originSize
                )
                // Decoding runs on the worker thread. Only the view updates are posted to the UI
                // thread, because views must be touched there.
                val bitmap: Bitmap = BitmapUtils.getBitmapFromBytes(mCurrentFileByteArray!!)
                ThreadManager.postInUIDelayed({
                    mLoading.visibility = GONE
                    mPhotoView.setImageBitmap(bitmap)
                }, 1)
            } else {
                // Other items hold only the image, so they are read from offset 0 for originSize
                // bytes.
                mCurrentFileByteArray = SecFileUtil.getFileByteArray(
                    mCurrentSecItem.path,
                    0,
                    mCurrentSecItem.originSize
                )
                val bitmap: Bitmap = BitmapUtils.getBitmapFromBytes(mCurrentFileByteArray!!)
                ThreadManager.postInUIDelayed({
                    mLoading.visibility = GONE
                    mPhotoView.setImageBitmap(bitmap)
                }, 1)
            }
        }
        // This runs on the UI thread right after the load is queued, not after it finishes. Export
        // is offered only for items with isSecFile.
        if (!mCurrentSecItem.isSecFile) {
            mExportBtn.visibility = GONE
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view by reference against the bound buttons. Any other
        // view is ignored.
        if (v == mBackBtn) {
            onBackPressed()
        } else if (v == mExportBtn) {
            startExport()
        } else if (v == mShareBtn) {
            startShare()
        } else if (v == mDeleteBtn) {
            startDelete()
        }
    }

    private fun startDelete() {
        // Deletion happens only after the user confirms in the dialog. Confirming removes the file
        // at path and then fades the viewer out.
        ConfirmDialogView.show(
            context,
            context.resources.getString(R.string.important_alert),
            "删除后文件将不可恢复,是否确定?",
            object : ConfirmDialogView.PopWindowResultListener {
                override fun onPopSure() {
                    File(mCurrentSecItem.path).delete()
                    onBackPressed()
                }

                override fun onPopCancel() {
                }
            })
    }

    /**
     * Returns true so the back press counts as handled. The window closes only when the 400 ms
     * fade from alpha 1 to 0 completes.
     */
    override fun onBackPressed(): Boolean {
        AnimUtils.animAlpha(this, 1.0f, 0.0f, 400, object : AnimUtils.CompleteListener<View> {
            override fun onComplete(viewToShow: View?) {
                close()
            }
        })
        return true
    }

    /**
     * Export runs in this order: confirmation dialog, then a storage permission request, then a
     * background write of the loaded bytes.
     */
    private fun startExport() {
        ConfirmDialogView.show(
            context,
            context.getString(R.string.important_alert),
            context.getString(R.string.export_file_tip),
            object : ConfirmDialogView.PopWindowResultListener {
                override fun onPopSure() {
                    SecPermissionActivity.show(
                        context,
                        STORAGE_PERMISSIONS,
                        object : OnPermissionResultListener {
                            override fun onPermissionGranted(isGranted: Boolean) {
                                if (isGranted) {
                                    if (mCurrentFileByteArray != null) {
                                        ThreadManager.execute {
                                            // The bytes are written to originPath, and any file
                                            // already there is deleted first.
                                            val file = File(mCurrentSecItem.originPath)
                                            LogX.e(file.absoluteFile)
                                            if (file.exists()) {
                                                file.delete()
                                            }
                                            try {
                                                FileOutputStream(mCurrentSecItem.originPath).use { it.write(mCurrentFileByteArray) }
                                                var msg = resources.getString(R.string.file_exported_to)
                                                msg += ":" + mCurrentSecItem.originPath
                                                // After the write, the file at originPath is
                                                // announced to the album and the stored copy at path
                                                // is deleted. As a result, the item leaves this
                                                // store once export succeeds.
                                                Utils.refreshAlbumAdd(context, file)
                                                File(mCurrentSecItem.path).delete()
                                                ToastUtil.show(context, msg, false)
                                                // The one second delay leaves time for the toast
                                                // before the viewer fades out.
                                                ThreadManager.postInUIDelayed(
                                                    {
                                                        onBackPressed()
                                                    },
                                                    1000
                                                )
                                            } catch (e: Throwable) {
                                                // Any failure in the write, refresh or delete steps
                                                // is shown as the exception message, and the viewer
                                                // stays open.
                                                ToastUtil.show(context, e.message, false)
                                            }
                                        }
                                    } else {
                                        ToastUtil.show(context, R.string.file_eror)
                                    }
                                } else {
                                    ToastUtil.show(context, R.string.permission_error)
                                }
                            }
                        })
                }

                override fun onPopCancel() {
                }
            })
    }

    private fun startShare() {
        // Sharing uses the same in-memory bytes as export, so it needs the load to have finished.
        if (mCurrentFileByteArray != null) {
            ThreadManager.execute {
                // Share writes the in-memory bytes to a fixed share_tmp.j in the app's own cache,
                // which no other app can read. Because every share reuses this name, an earlier
                // copy is deleted first.
                val path = context.cacheDir.absolutePath + File.separator + "share_tmp.j"
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
                try {
                    FileOutputStream(path).use { it.write(mCurrentFileByteArray) }
                    // The temporary path is handed to the system share flow. Afterwards
                    // deleteOnExit marks it for deletion when the virtual machine ends.
                    ShareManager.shareImageWithSystem(context, path)
                    File(path).deleteOnExit()
                } catch (e: Throwable) {
                    ToastUtil.show(context, e.message, false)
                }
            }
        } else {
            ToastUtil.show(context, R.string.file_eror)
        }
    }
}
