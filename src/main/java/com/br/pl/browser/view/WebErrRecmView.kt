/*
 * Shows a card on the web error page that either opens an installed app or downloads a recommended
 * one, driven by the "wer" object in the config. loadData reads that object, then on a
 * ThreadManager worker walks the "pre" package list; the first installed package fills the card
 * through setData, otherwise setRecommendData shows the recommended title, icon URL and link. A
 * click opens mCurrentPkgName when it is set, else passes mCurrentAppUrl to startDownloadApp,
 * whose listener writes progress on the button and installs the finished file. The mDownloading
 * flag is shared between the click handler and the download callbacks, and clicks are ignored
 * while it is true.
 */
package com.br.pl.browser.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.config.ConfigManager
import com.br.pl.download.DownloadManager
import com.br.pl.utils.ApkUtils
import com.br.pl.utils.PackageUtils
import com.br.pl.utils.Utils
import com.bumptech.glide.Glide
import org.wlf.filedownloader.DownloadFileInfo
import java.io.File

class WebErrRecmView : FrameLayout {
    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.web_err_recm_app, this)
        mIcon = findViewById(R.id.wer_icon);
        mTitle = findViewById(R.id.wer_title)
        mDes = findViewById(R.id.wer_des)
        mStartBtn = findViewById(R.id.wer_btn)
        // A non-empty mCurrentPkgName means loadData found an installed package, so opening it
        // takes priority over the download URL; while mDownloading is true the click does nothing.
        setOnClickListener {
            if (!mDownloading) {
                if (mCurrentPkgName != "") {
                    PackageUtils.openApp(this.context, mCurrentPkgName)
                } else {
                    startDownloadApp(mCurrentAppUrl)
                }
            }
        }
    }

    companion object {
        /**
         * Returns true only when the config holds a "wer" object whose "enable" flag is true;
         * optBoolean gives false when the key is absent.
         */
        fun canShow(): Boolean {
            var cfg = ConfigManager.getCfg().optJSONObject("wer")
            if (cfg == null) {
                return false
            }
            return cfg.optBoolean("enable")
        }
    }

    private val mIcon: ImageView;
    private val mTitle: TextView
    private val mDes: TextView
    private val mStartBtn: TextView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.web_err_recm_app, this)
        mIcon = findViewById(R.id.wer_icon);
        mTitle = findViewById(R.id.wer_title)
        mDes = findViewById(R.id.wer_des)
        mStartBtn = findViewById(R.id.wer_btn)
        setOnClickListener {
            if (!mDownloading) {
                if (mCurrentPkgName != "") {
                    PackageUtils.openApp(this.context, mCurrentPkgName)
                } else {
                    startDownloadApp(mCurrentAppUrl)
                }
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.web_err_recm_app, this)
        mIcon = findViewById(R.id.wer_icon);
        mTitle = findViewById(R.id.wer_title)
        mDes = findViewById(R.id.wer_des)
        mStartBtn = findViewById(R.id.wer_btn)
        setOnClickListener {
            if (!mDownloading) {
                if (mCurrentPkgName != "") {
                    PackageUtils.openApp(this.context, mCurrentPkgName)
                } else {
                    startDownloadApp(mCurrentAppUrl)
                }
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        inflate(context, R.layout.web_err_recm_app, this)
        mIcon = findViewById(R.id.wer_icon);
        mTitle = findViewById(R.id.wer_title)
        mDes = findViewById(R.id.wer_des)
        mStartBtn = findViewById(R.id.wer_btn)
        setOnClickListener {
            if (!mDownloading) {
                if (mCurrentPkgName != "") {
                    PackageUtils.openApp(this.context, mCurrentPkgName)
                } else {
                    startDownloadApp(mCurrentAppUrl)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * The getString, getJSONArray and getJSONObject calls throw when a key is missing; the catch
     * then leaves the card showing whatever it showed before. Config parsing runs on the caller's
     * thread, and only the package lookups run on the worker.
     */
    fun loadData() {
        try {
            val cfg = ConfigManager.getCfg().optJSONObject("wer")
            if (cfg != null) {
                val des = cfg.getString("des")
                val pre = cfg.getJSONArray("pre")
                val recommend = cfg.getJSONObject("recommend")
                val recommendIcon = recommend.getString("i")
                val recommendUrl = recommend.getString("u")
                val recommendTitle = recommend.getString("t")
                ThreadManager.execute {
                    // Prefer an already installed app; otherwise fall back to the recommended download
                    val len = pre.length()
                    // The order of "pre" is the priority: with pre = ["a", "b"] and only "b"
                    // installed, the loop skips "a", stores "b" and returns from the worker
                    // lambda, so the fallback below never runs.
                    for (i in 0 until len) {
                        var pkg = pre.getString(i)
                        LogX.e(pkg)
                        var info = PackageUtils.getAppSimpleInfo(context, pkg)
                        if (info != null) {
                            LogX.e("find pkg", pkg)
                            // The package name is stored before the UI update is posted, so a
                            // click after the card appears opens this app.
                            mCurrentPkgName = pkg
                            setData(info.name, info.icon, des)
                            return@execute
                        }
                    }
                    mCurrentAppUrl = recommendUrl
                    setRecommendData(recommendTitle, recommendIcon, des)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts to the view's message queue because loadData calls this from the worker thread; the
     * icon is a ready Drawable from the package lookup.
     */
    fun setData(name: String, icon: Drawable, des: String) {
        post {
            mTitle.text = name
            mIcon.setImageDrawable(icon)
            mDes.text = des
            mStartBtn.setText(R.string.open)
        }
    }

    /**
     * Same posting as setData, but the icon is a URL that Glide loads into mIcon, and the button
     * shows the download label.
     */
    fun setRecommendData(name: String, icon: String, des: String) {
        post {
            mTitle.text = name
            Glide.with(context).load(icon).into(mIcon)
            mDes.text = des
            mStartBtn.setText(R.string.download_now)
        }
    }

    /**
     * Posting lets the download callbacks call this whatever thread they run on.
     */
    fun updateBtn(text: String) {
        post {
            mStartBtn.text = text
        }
    }

    /**
     * Volatile because it is written by download callbacks and a delayed UI runnable and read by
     * the click handler.
     */
    @Volatile
    internal var mDownloading = false
    internal var mCurrentPkgName = ""
    internal var mCurrentAppUrl = ""
    internal fun startDownloadApp(url: String) {
        DownloadManager.startDownload(url, object : DownloadManager.DownloadListener {
            override fun onProgress(downSize: Long, totalSize: Long) {
                // Multiplying before dividing keeps the integer percentage exact: downSize 512,
                // totalSize 2048 gives 512 * 100 / 2048 = 25, so the button reads the downloading
                // label plus "25%".
                updateBtn(context.getString(R.string.downloading_2) + " " + (downSize * 100 / totalSize).toInt() + "%")
                mDownloading = true
            }

            override fun onComplete(fileInfo: DownloadFileInfo?) {
                if (fileInfo != null) {
                    // A finished download is handed to ApkUtils.install together with its source
                    // URL; without file info the URL is opened in the browser.
                    ApkUtils.install(context, File(fileInfo.filePath), url);
                } else {
                    Utils.openInBrowser(context, url)
                }
                // Keep clicks blocked briefly so the installer/browser can take over
                ThreadManager.postInUIDelayed(Runnable {
                    mDownloading = false
                }, 1500L)
            }

            override fun onFail(fileInfo: DownloadFileInfo?, errMsg: String?) {
                // A failure clears the flag at once, so the next click starts a new download.
                mDownloading = false
            }

        })

    }
}
