/*
 * Holds one browser tab, which is either a web page view or, when that is null, the shared home
 * page, together with the scaled snapshots shown in the tab switcher. rebuildBitmap halves a
 * capture on a ThreadManager task and stores it as the tab's own snapshot or as the shared home
 * snapshot, then runs the callback. getBmp, getTitle and getIcon read from the web page when there
 * is one and otherwise fall back to the home snapshot, defaultTitle and defaultIcon. clearWebPage
 * turns the tab back into a home page tab and recycles its snapshot.
 */
package com.br.pl.mutiwindows

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.view.View

import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.PApp
import com.br.pl.base.DensityUtil
import com.br.pl.browser.view.WebPageView

import java.lang.ref.WeakReference

/**
 * A null webPageView means this tab shows the home page. Its snapshot and view are shared by all
 * tabs through the companion; the snapshot is null until the first one is taken.
 */
class Tab {
    companion object {
        var homePageBmp: Bitmap? = null
        /**
         * Must be set before getFitOrignView is called on a home page tab, and the view must still
         * be reachable there, or the !! throws.
         */
        lateinit var homePageViewRef: WeakReference<View>
    }

    var webPageView: WebPageView? = null
    var webWrapperBmp: Bitmap? = null
    var homePageSign: String = "root";
    var defaultTitle: String = ""
    /**
     * Must be set before getIcon can fall back to it.
     */
    lateinit var defaultIcon: Drawable
    var isActive: Boolean = false;


    /**
     * Whether the result is stored as the home or the web snapshot depends on webPageView at the
     * time the task runs. complete is called from inside that task, after the field has been
     * assigned.
     */
    fun rebuildBitmap(origin: Bitmap?, complete: Runnable) {
        ThreadManager.execute {
            run {

                var corpBitmap = corpBitmap(origin, 0.5f);

                if (webPageView == null) {
                    homePageBmp = corpBitmap
                } else {
                    webWrapperBmp = corpBitmap
                }
                complete.run()
            }

        }

    }

    /**
     * Scales both sides by ratio, so 1080×1920 at 0.5 becomes 540×960. A null origin gives null.
     */
    fun corpBitmap(origin: Bitmap?, ratio: Float): Bitmap? {
        if (origin == null) {
            return null
        }

        val width = origin.width
        val height = origin.height

        val matrix = Matrix()
        matrix.preScale(ratio, ratio)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        if (newBM == origin) {
            return newBM
        } else {
            return newBM
        }
    }

    fun getFitOrignView(): View {
        return if (webPageView != null) {
            webPageView!!
        } else {
            homePageViewRef.get()!!
        }
    }

    /**
     * Falls back to the shared home snapshot when this tab has no usable snapshot of its own, for
     * example after clearWebPage has recycled it.
     */
    fun getBmp(): Bitmap? {
        if (webWrapperBmp != null && !webWrapperBmp!!.isRecycled()) {
            return webWrapperBmp;
        } else {
            return homePageBmp;
        }
    }

    fun getTitle(): String {
        if (webPageView != null) {
            return webPageView!!.mWebWrapper.webView.title
        } else {
            return defaultTitle;
        }
    }


    /**
     * A web tab's current icon is wrapped as a rounded drawable with a 7dp corner radius.
     * Otherwise, or if the page has no icon yet, defaultIcon is returned.
     */
    fun getIcon(): Drawable {
        var drawable: Drawable? = null;
        if (webPageView != null) {
            var app = PApp.instance
            var currentIcon: Bitmap? = webPageView!!.mWebWrapper.webView.mCurrentIcon;
            if (currentIcon != null) {
                drawable = RoundedBitmapDrawableFactory.create(app.resources, currentIcon);
                drawable.cornerRadius = DensityUtil.dip2px(app, 7.0f).toFloat()
                drawable.setMipMap(true);
            }
        }
        return drawable ?: defaultIcon;
    }

    /**
     * webWrapperBmp is recycled but left set, and getBmp skips it because it is recycled.
     */
    fun clearWebPage() {

        webPageView = null;
        webWrapperBmp?.let {
            if (!it.isRecycled)
                it.recycle()
        }
    }

    fun destory() {

    }
}
