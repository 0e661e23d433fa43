/*
 * Drives a browser page's header bar. start finds the favicon, title, refresh button and progress
 * strip inside the given layout, and it sends their clicks to a BrowserHeaderEventListener.
 * Callers then push page progress, title, icon, theme and background color into the header.
 * Progress sets the strip's width as a share of the header's width, and the strip fades out when
 * progress reaches 100. start must run before any other member, because the listener and the
 * lateinit views are only set there.
 */
package com.br.pl.browser.view

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.utils.ViewUtils

/**
 * 浏览器头部
 */

class BrowserHeader(var headerLayout: View) : View.OnClickListener {


    private lateinit var mEvtListener: BrowserHeaderEventListener
    lateinit var mRefreshBtn: ImageView
    lateinit var mFavIcon: ImageView
    lateinit var mTitleTv: TextView
    lateinit var mProgressView: View
    private var mIsNight: Boolean = false

    var progress: Int = 0
        set(progress) {
            field = progress
            // If the header has not been laid out yet, its width is 0. In that case the value is
            // stored but the strip is neither resized nor faded.
            val pbWidth = headerLayout.width
            if (pbWidth > 0) {

                val lp = mProgressView.layoutParams
                // Example: for a header 1080 px wide at progress 40, the width is 1080 * 0.40 =
                // 432 px.
                lp.width = (pbWidth * (progress / 100.0f)).toInt()
                mProgressView.setLayoutParams(lp)

                if (progress == 100) {
                    // 加载完成后渐隐进度条
                    animHideProgress()
                } else {// 小于100时显示进度条
                    // Cancels a fade still running from an earlier 100, so that a new load shows
                    // the strip at full alpha again.
                    if (progressHideAnim != null) {
                        progressHideAnim!!.cancel()
                    }
                    mProgressView.alpha = 1f
                }

            }
        }

    var title: String
        get() = mTitleTv.text.toString()
        set(title) {
            mTitleTv.text = title
        }

    var favIcon: Drawable
        get() = mFavIcon.drawable
        set(favIcon) {
            mFavIcon.setImageDrawable(favIcon)
        }

    var progressHideAnim: ValueAnimator? = null

    private fun animHideProgress() {
        // The fade starts from the current alpha, so a strip that is already partly faded carries
        // on from where it is. Each call builds a new animator and replaces the stored one.
        progressHideAnim = ValueAnimator.ofFloat(mProgressView.alpha, 0f)
        progressHideAnim!!.addUpdateListener { animation ->
            val value = animation.
                    animatedValue as Float
            mProgressView.alpha = value
        }
        progressHideAnim!!.start()
    }

    /**
     * 开始逻辑
     */
    fun start(evtListener: BrowserHeaderEventListener) {
        mEvtListener = evtListener


        mFavIcon = headerLayout.findViewById(R.id.web_fav_img)
        mTitleTv = headerLayout.findViewById(R.id.web_title)
        mRefreshBtn = headerLayout.findViewById(R.id.web_refresh_img)
        mProgressView = headerLayout.findViewById(R.id.web_header_progress)

        // 添加点击监听

        mRefreshBtn.setOnClickListener(this)
        mTitleTv.setOnClickListener(this)
        mFavIcon.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        if (v == mFavIcon) {
            mEvtListener.onFavClick()
        } else if (v == mRefreshBtn) {
            mEvtListener.onRefreshClick()
        } else if (v == mTitleTv) {
            mEvtListener.onTitleClick()
        }
    }


    /**
     * Reapplies the last theme given to updateTheme. Until then mIsNight is false, so the day
     * theme is used.
     */
    fun onViewResume() {
        // 重设状态栏颜色
        updateTheme(mIsNight)
    }

    /**
     * The flag is stored so that onViewResume can restore the status bar style later.
     */
    fun updateTheme(isNight: Boolean) {
        mIsNight = isNight


        if (isNight) {
            // Night mode passes false and day mode passes true. The cast throws if the header's
            // context is not an Activity.
            ViewUtils.setStatusBarDarkMode(false,
                    headerLayout.getContext() as Activity)

            mRefreshBtn.setImageResource(R.drawable.ic_br_refresh_n)
            mTitleTv.setTextColor(0xffeeeeee.toInt())

        } else {
            ViewUtils.setStatusBarDarkMode(true,
                    headerLayout.getContext() as Activity)
            mRefreshBtn.setImageResource(R.drawable.ic_br_refresh_d)
            mTitleTv.setTextColor(0xff222222.toInt())
        }
    }

    fun updateBgColor(colorInt: Int) {
        headerLayout.setBackgroundColor(colorInt)
    }


}
