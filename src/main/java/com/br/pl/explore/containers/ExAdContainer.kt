/*
 * Ad slot container: onInit inflates the ad layout and sets a click handler, and onUpdate passes
 * an ExAdVo's space id to AdFetcher. The fetch callback stores the first result's link in url and
 * loads its image into mImg on the UI thread. The click listener reads url, which stays empty
 * until a fetch succeeds, so clicks do nothing before then.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.br.pl.R
import com.br.pl.ad.AdFetcher
import com.br.pl.base.log.LogX
import com.br.pl.browser.view.WebPageView
import com.br.pl.explore.BaseExploreVo

import com.bumptech.glide.Glide
import com.base.sdkbaselib.thread.ThreadManager

/**
 * 广告位Container
 */
class ExAdContainer(context: Context?) : BaseExploreContainer(context) {

    lateinit var mImg: ImageView
    private var url = ""

    override fun onInit() {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.ex_container_ad, this)

        mImg = findViewById(R.id.ex_ad_img)
        setOnClickListener {
            if (url.isNotEmpty()) {
                WebPageView.show(context, url)   //打开url
            }
        }
    }

    override fun onUpdate(vo: BaseExploreVo) {
        if (vo is ExAdVo) {
            LogX.e(vo.spaceId)
            loadAd(vo) //预加载
        }
    }

    /**
     * Requests one ad for the space; with error code 0 and a non-empty array only item 0 is used,
     * otherwise the error message is logged.
     */
    private fun loadAd(vo: ExAdVo) {
        AdFetcher.fetchAd(vo.spaceId, 1) { errCode, errMsg, data ->
            if (errCode == 0) {
                if (data!!.length() > 0) {
                    //广告数据有效
                    val imgUrl = data.getJSONObject(0).optString("creative_url")
                    url = data.getJSONObject(0).optString("url")
                    ThreadManager.postInUI(Runnable {
                        Glide.with(context).load(imgUrl).into(mImg)
                    })
                }
            } else {
                LogX.e(errMsg)
            }
        }
    }
}
