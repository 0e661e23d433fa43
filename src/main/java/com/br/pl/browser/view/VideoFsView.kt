/*
 * Shows a web page's full-screen video in its own window. show builds the window from the view and
 * callback that WebChromeClient supplies, keeps it in mCurrent and passes it to ViewWindowManager.
 * onShow switches to landscape and moves the video view into the container. onClose empties the
 * container, tells the page the video is hidden and switches to portrait. hide closes whichever
 * window was shown last.
 */
package com.br.pl.browser.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import com.br.pl.R
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager

class VideoFsView(context: Context, vararg args: Any) : ViewWindow(context, *args) {


    lateinit var mView: View
    lateinit var mVideoContainer: ViewGroup
    lateinit var mCallback: WebChromeClient.CustomViewCallback

    override fun onCreate() {
        super.onCreate()
        View.inflate(context, R.layout.video_fs_view, this)
    }

    override fun onShow() {
        super.onShow()

        // 切换横屏
        // Landscape while shown. onClose always sets portrait, not the earlier orientation.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // The argument order matches the constructor call in show: the view first, then the
        // callback.
        mView = getArgs()[0] as View
        mCallback = getArgs()[1] as WebChromeClient.CustomViewCallback

        mVideoContainer = findViewById(R.id.video_container)
        // Clears anything left over from an earlier showing before the video view is added.
        mVideoContainer.removeAllViews()
        mVideoContainer.addView(mView)
    }

    /**
     * However it closes, by back or by the page, the web view is told that its video left full
     * screen.
     */
    override fun onClose() {
        mVideoContainer.removeAllViews()
        mCallback.onCustomViewHidden()

        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    companion object {
        /**
         * Holds only the most recent window. A second show replaces this reference and does not
         * close the first window.
         */
        var mCurrent: VideoFsView? = null

        fun show(context: Context, view: View, callback: WebChromeClient.CustomViewCallback) {
            mCurrent = VideoFsView(context, view, callback)
            ViewWindowManager.showViewWindow(context, mCurrent!!)
        }

        fun hide() {
            // Does nothing if show has never been called.
            if (mCurrent != null) mCurrent!!.close()
        }
    }
}
