/*
 * Application subclass that, on process start, stores itself in a companion singleton and fills
 * app metadata fields from a connector reply. It then initialises the SDK, storage, downloads,
 * saved token, config and ads in order on the main thread. Login, the password check, restoring
 * downloads, refreshing explore data and web cache setup are handed to one background task. The
 * companion fields keep their defaults until the getSysInfo reply succeeds, so code that reads
 * them earlier sees those defaults.
 */
package com.br.pl

import android.app.Application
import android.content.Context
import android.util.Log
import com.base.sdkbaselib.SdkBase
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.base.log.LogX
import com.br.pl.base.storage.StorageHelper
import com.br.pl.browser.cache.WebCacheManager
import com.br.pl.config.AdCfg
import com.br.pl.config.ConfigManager
import com.br.pl.data.download.DownloadDataManager
import com.br.pl.data.network.SecHttp
import com.br.pl.download.DownloadManager
import com.br.pl.explore.ExploreDataMapper
import com.br.pl.usercenter.AccountManager
import com.br.pl.usercenter.SafetyManager
import com.belnera.MainConnector
import org.json.JSONObject
import java.util.Locale

class PApp : Application() {
    companion object {
        /**
         * Assigned first thing in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance : PApp

        /**
         * 渠道号
         */
        @JvmField
        var channel = "default"

        /**
         * ADX ID
         */
        @JvmField
        var adxId = ""

        /**
         * VersionCode
         */
        @JvmField
        var appVerCode = 1000

        /**
         * VersionName
         */
        @JvmField
        var appVerName = "1.0"

        @JvmField
        var appName = ""

        /**
         * Lowercases with the default locale and matches a substring, so a channel such as
         * "Google_Play" counts too.
         */
        fun isGoogle() : Boolean {
            return channel.lowercase(Locale.getDefault()).contains("google")
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initBasic()
        Log.e("time", "plugin application oncreate ${System.currentTimeMillis()}")
        // 初始化
        SdkBase.init(this)
        Log.e("time", "SDkBase oncreate ${System.currentTimeMillis()}")
        StorageHelper.init(this)
        DownloadManager.init(this)
        SecHttp.restoreToken()

        ConfigManager.initConfig(this)
        AdCfg.initCAd(this)

        // These steps run one after another, in the written order, inside a single task off the
        // main thread, and may still be running after onCreate returns.
        ThreadManager.execute {
            // 自动登录
            AccountManager.autoLogin(this)
            SafetyManager.checkClearPasswd()
            DownloadDataManager.initAllDownloads(this)
            ExploreDataMapper.refreshRemoteExploreData()
            // webview 初始化
            WebCacheManager.init(this)
        }
    }

    fun initBasic() {
        // Resource name used as the fallback when the reply below lacks or fails before appName.
        appName = resources.getString(R.string.app_name)
        MainConnector.requestObj("getSysInfo", hashMapOf<String, Any>()) { errorCode, errorMsg, data ->
            if (errorCode == 0) {
                try {
                    // A non-JSONObject reply throws ClassCastException here, which the catch below
                    // absorbs, leaving every field unchanged.
                    data as JSONObject
                    channel = data.getString("channel")
                    // optString gives an empty string when the key is missing. The getString and
                    // getInt calls throw instead, so a missing appVerCode leaves channel and adxId
                    // updated but the last three fields at their previous values.
                    adxId = data.optString("adxId")
                    appVerCode = data.getInt("appVerCode")
                    appVerName = data.getString("appVerName")
                    appName = data.getString("appName")
                    LogX.e("APPINFO:", data.toString())
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }
}
