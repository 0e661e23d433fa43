/*
 * Main activity that builds the root view and lays a splash overlay over it. It reports a start
 * event, registers the download receiver, and waits for config readiness before starting the
 * update check and re-initialising ads. Incoming intents from both creation and onNewIntent go
 * through one router that opens web pages or the download list. The config listener is removed on
 * its first call and again in onDestroy.
 */
package com.br.pl

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.base.CBaseActivity
import com.br.pl.base.log.LogX
import com.br.pl.base.storage.StorageHelper
import com.br.pl.browser.view.WebPageView
import com.br.pl.config.AdCfg
import com.br.pl.config.ConfigManager
import com.br.pl.download.DownloadListPageView
import com.br.pl.download.SysDownloadManager
import com.br.pl.home.SecRootView
import com.br.pl.home.SplashView
import com.br.pl.ui.CenterPopView
import com.br.pl.update.UpdateManager
import com.torlaren.browser.eventlogger.EvtLogger
import kotlin.system.exitProcess

class SecActivity : CBaseActivity() {
    private lateinit var mSplashView : SplashView
    private lateinit var mSecRootView: SecRootView
    private lateinit var mConfigReadyListener: ConfigManager.ConfigReadyListener

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dropping saved fragment state before super means no fragments are restored when the
        // activity is recreated.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        mSecRootView = SecRootView(this)
        setContentView(mSecRootView)

        mSplashView = SplashView(this)
        Log.e("time", "SecActivity oncreate ${System.currentTimeMillis()}")

        // 上报统计事件
        EvtLogger.reportEvt("app_start")

        // 注册下载回调
        SysDownloadManager.registerReceiver(this)

        mConfigReadyListener = object : ConfigManager.ConfigReadyListener {
            override fun onReady() {
                // Removes itself before acting so that later ready notifications do not start a
                // second update check.
                ConfigManager.removeReadyListener(this)
                // 开始检测升级
                UpdateManager.startCheckUpdate(this@SecActivity, ConfigManager.getCfg())
                AdCfg.initCAd(applicationContext)
            }
        }
        ConfigManager.addReadyListener(mConfigReadyListener)

        mSecRootView.onCreate()
        filterIntent(intent)

        checkFirstStart()

        // Added after setContentView, so the splash sits above the root view and covers the whole
        // window.
        addContentView(mSplashView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun checkFirstStart() {
        // Exact, case-sensitive comparison, unlike the substring match in isGoogle.
        if (PApp.channel != "yingyongbao") {
            return
        }
        // The flag is written only on agreement and cancelling exits the process, so the dialog
        // comes back on every launch until the user agrees.
        if (!StorageHelper.getBoolean("common", "first_start_flag")) {
            var vo = CenterPopView.ConfirmVo()
            vo.title = "服务协议和隐私政策"
            vo.canCancel = false
            vo.content = "请您务必审慎阅读充分理解\"服务协议\"和\"隐私政策\"的各个条款，包括但不限于为了向您提供更准确的信息，我们需要搜集您在本APP内的操作日志等个人信息。您"
            vo.content += "可阅读<a href='https://terms.example/a?c=getSettings&aid=5&sid=fuwutk'>《服务协议及隐私政策》</a>了解详细信息，如您同意，请点击同意接受我们的服务。"
            vo.cancelBtnLabel = "暂不使用"
            vo.sureBtnLabel = "同意"
            CenterPopView.show(this, vo, object : CenterPopView.PopWindowResultListener {
                override fun onPopSure() {
                    StorageHelper.putBoolean("common", "first_start_flag", true)
                }

                override fun onPopCancel() {
                    exitProcess(0)
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one.
        mSplashView.loadCSplashAd()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogX.e("on NewIntent")
        intent?.let {
            filterIntent(intent)
        }
    }

    /**
     * Lets the base class handle it first, then the root view; otherwise the task goes to the
     * background instead of finishing. The method always returns true, so back is always consumed.
     */
    override fun onBackPress(): Boolean {
        if (super.onBackPress()) {
            return true
        }
        if (mSecRootView.onBackPress()) {
            return true
        }
        moveTaskToBack(true)
        return true
    }

    /**
     * The two checks are independent, so one intent can trigger both.
     */
    private fun filterIntent(inten: Intent) {
        val action = inten.action
        val url = inten.dataString
        val data = inten.data
        val scheme = inten.scheme
        if (scheme != null) {
            if (scheme == "http" || scheme == "https") {
                WebPageView.show(this, url!!)
            }
        }

        if (url != null) {
            if (url.startsWith("sec://page.download")) {
                ThreadManager.postInUIDelayed({
                    DownloadListPageView.show(this@SecActivity)
                }, 500L)
            }
        }
    }

    override fun onViewWindowAllClosed() {
        mSecRootView.onViewWindowAllClosed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        SysDownloadManager.unRegisterReceiver(this)
        // A config that comes after this activity is gone is not for it.
        ConfigManager.removeReadyListener(mConfigReadyListener)
    }
}
