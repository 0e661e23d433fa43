package com.br.pl.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.PApp
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.config.AdCfg
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.belnera.MainConnector
import java.util.HashMap

class SplashView : FrameLayout {

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.br_splash_view, this)
    }

    val TAG = "SplashView"

    val mHandler = Handler(Looper.getMainLooper())

    var latestShowTs = 0L

    private val hideRunnable = object : Runnable {
        override fun run() {
            this@SplashView.visibility = View.GONE
        }
    }

    fun loadCSplashAd() {
        if (AdCfg.isReady() && AdCfg.splashCode.isNotEmpty()) {
            if (System.currentTimeMillis() - latestShowTs < 15 * 1000) {
                LogX.e(TAG, "splash show too short")
                this.visibility = View.GONE
                return
            }
            latestShowTs = System.currentTimeMillis()
            this.visibility = View.VISIBLE
            val slot = AdSlot.Builder().setCodeId(AdCfg.splashCode).setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920).build()
            val adNative = MainConnector.requestObjSync("getCTan", HashMap()) as TTAdNative?
            mHandler.removeCallbacks(hideRunnable)
            mHandler.postDelayed(hideRunnable, 1000 * 5)

            adNative?.loadSplashAd(slot, object : TTAdNative.SplashAdListener {
                override fun onSplashAdLoad(ad: TTSplashAd?) {
                    LogX.e(TAG, "cad success", ad)
                    if (ad != null) {
                        findViewById<FrameLayout>(R.id.splash_ad_container).removeAllViews()
                        findViewById<FrameLayout>(R.id.splash_ad_container).addView(ad.splashView, 0)
                        if (PApp.channel == "adx1") {
                            trimLogo(ad.splashView as ViewGroup)
                        }
                        val view = findViewById<ImageView>(R.id.a_g_logo)
                        view.visibility = View.VISIBLE
                        mHandler.removeCallbacks(hideRunnable)
                        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                            }

                            override fun onAdShow(view: View?, type: Int) {
                            }

                            override fun onAdSkip() {
                                this@SplashView.visibility = View.GONE
                            }

                            override fun onAdTimeOver() {
                                this@SplashView.visibility = View.GONE
                            }
                        })
                    }
                }

                override fun onTimeout() {
                    LogX.e(TAG, "CAD time out")
                }

                override fun onError(code: Int, message: String?) {
                    LogX.e(Log.getStackTraceString(Error("sseed")))
                    LogX.e(TAG, "CAD error", code, message)
                }

            })
        } else {
            LogX.e(TAG, "splash config is not ready")
            this.visibility = View.GONE
        }
    }

    // Makes the ad label text inside the splash view nearly transparent
    private fun trimLogo(vg: ViewGroup) {
        val childCount = vg.childCount
        for (i in 0 until childCount) {
            val childAt = vg.getChildAt(i)
            LogX.e(TAG, childAt.id)
            if (childAt is TextView) {
                childAt.let {
                    if (it.text == "广告") {
                        it.alpha = 0.01f
                        return
                    }
                }
            }

            if (childAt is ViewGroup) {
                trimLogo(childAt)
            }
        }
    }
}
