/*
 * Keeps one JSON config and tells registered listeners once it is available. initConfig loads the
 * copy cached in StorageHelper, then requests a remote one from SecDataManager and caches it. Each
 * successful load notifies all listeners and sets isInited. After that, addReadyListener calls new
 * listeners at once instead of queuing them.
 */
package com.br.pl.config

import android.content.Context
import android.text.TextUtils
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.base.log.LogX
import com.br.pl.base.storage.StorageHelper
import com.br.pl.data.DataResultListener
import com.br.pl.data.SecDataManager
import org.json.JSONObject

object ConfigManager {

    val cfgListeners: HashSet<ConfigReadyListener> = HashSet()
    var mCurrentCfg: JSONObject? = null
    @Volatile
    private var isInited = false

    fun initConfig(ctx: Context) {

        // A cached string that is not valid JSON makes JSONObject throw out of initConfig before
        // the remote request starts.
        val cfgAll = StorageHelper.getString("cfg", "basecfg")
        LogX.e(cfgAll)
        if (!TextUtils.isEmpty(cfgAll)) {
            startInitWithConfig(JSONObject(cfgAll))
            onConfigReady()
        }

        //get remote cfg
        SecDataManager.getConfig(object : DataResultListener<JSONObject> {
            override fun onResult(code: Int, msg: String?, data: JSONObject?) {
                if (code == 0) {
                    try {
                        // A null data or a missing "data" object throws here and lands in the
                        // catch, so nothing is stored or notified.
                        val cfg = data!!.getJSONObject("data")
                        StorageHelper.putString("cfg", "basecfg", cfg.toString())
                        startInitWithConfig(cfg)
                        onConfigReady()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogX.e(data)
                    }

                } else {
                    LogX.e("get remote config error!")
                }

            }

        })
    }

    private fun onConfigReady() {
        // Listeners stay in the set after notification, so one added early gets onReady again when
        // the remote result follows the cached one.
        for (listener in cfgListeners) {
            listener.onReady()
        }
        isInited = true
    }

    private fun startInitWithConfig(cfg: JSONObject) {

        // Only the first config is kept while the object lives: when a cached copy was loaded, a
        // newer remote one is saved to storage but only read by initConfig in a later process.
        if (mCurrentCfg == null) {
            mCurrentCfg = cfg
        }
    }


    fun getCfg(): JSONObject {
        return mCurrentCfg ?: getDefaultCfg()
    }


    fun addReadyListener(listener: ConfigReadyListener) {
        if (isInited) {
            listener.onReady()
        } else {
            cfgListeners.add(listener)
        }
    }


    fun removeReadyListener(listener: ConfigReadyListener) {
        ThreadManager.postInUI(Runnable {
            cfgListeners.remove(listener)
        })
    }

    private fun getDefaultCfg(): JSONObject {
        return JSONObject()
    }


    interface ConfigReadyListener {
        fun onReady()
    }

}
