/*
 * Reads an update config and, when it lists newer builds than the running app, downloads the app
 * package and the plugin in the background. Both downloads follow the same path: DownloadManager
 * reports completion, the file's MD5 is lowercased and compared with the config value, and only a
 * passing file is handed on. The app file goes to UpdateView for installation, and the plugin file
 * goes to MainConnector's updatePlugin request. Standalone-plugin and Google builds return before
 * anything is read.
 */
package com.br.pl.update

import android.app.Activity
import com.br.pl.PApp
import com.br.pl.base.log.LogX
import com.br.pl.download.DownloadManager
import com.br.pl.utils.MD5Util
import com.belnera.MainConnector
import java.io.File
import java.util.HashMap
import org.json.JSONObject
import org.wlf.filedownloader.DownloadFileInfo

object UpdateManager {
    fun startCheckUpdate(act : Activity, cfg : JSONObject) {
        LogX.e(cfg)
        if (MainConnector.isPluginStandalone()) {
            return
        }
        if (PApp.isGoogle()) {
            return
        }

        try {
            // Required keys use getString, which throws for a missing key; the catch below then
            // stops both checks before any download starts. Only tip is optional.
            val latestVer = cfg.getString("latestVer") //最新的app版本号
            val mustUpdateVer = cfg.getString("mustUpdateVer") //最低需要更新到的app版本号
            val latestUrl = cfg.getString("latestUrl") //最新的app下载链接
            val latestMd5 = cfg.getString("latestMd5") //最新app的md5
            val tip = cfg.optString("tip") //最新app的提示信息

            val latestPluginVer = cfg.getString("latestPluginVer") //最新的plugin的版本号
            val latestPluginUrl = cfg.getString("latestPluginUrl") //最新的plugin下载链接
            val latestPluginMd5 = cfg.getString("latestPluginMd5") //最新的plugin的md5
            val latestPluginMinAppVer = cfg.getString("latestPluginMinAppVer") //最新的plugin要求的app最低版本要求

            //检查app版本更新
            if (PApp.appVerCode < latestVer.toInt()) {
                DownloadManager.startDownload(latestUrl, object : DownloadManager.DownloadListener {
                    override fun onComplete(fileInfo: DownloadFileInfo?) {
                        fileInfo?.let {
                            val file = File(it.filePath)
                            val md5 = MD5Util.md5File(file)
                            // The config MD5 is compared as given, so it can only match the digest
                            // when it is written in lowercase.
                            val lowerMd5 = md5.lowercase()
                            LogX.e("download_update complete", it.filePath,latestMd5,lowerMd5)
                            if (latestMd5 == "" || latestMd5 == lowerMd5) {
                                // The flag marks a forced update: appVerCode 5 with mustUpdateVer
                                // "6" gives true, and UpdateView then ignores cancel.
                                UpdateView.show(act, it.filePath, tip, latestUrl, mustUpdateVer.toInt() > PApp.appVerCode)
                            }
                        }
                    }

                    override fun onProgress(downSize: Long, totalSize: Long) {
                    }

                    override fun onFail(fileInfo: DownloadFileInfo?, errMsg: String?) {
                        LogX.e(errMsg)
                    }
                })
            }

            // This check is independent of the app check above. It needs a plugin version above
            // 1000 and an app at least at the plugin's minimum, so appVerCode 5 with
            // latestPluginMinAppVer "6" skips it.
            if (1000 < latestPluginVer.toInt() && PApp.appVerCode >= latestPluginMinAppVer.toInt()) { //最新的插件更新了
                LogX.e("prepare download update plugin...", latestPluginVer)
                DownloadManager.startDownload(latestPluginUrl, object : DownloadManager.DownloadListener{
                    override fun onComplete(fileInfo: DownloadFileInfo?) {
                        fileInfo?.let {
                            val file = File(it.filePath)
                            val md5 = MD5Util.md5File(file)
                            val lowerMd5 = md5.lowercase()
                            LogX.e("download plugin complete", it.filePath,latestPluginMd5,lowerMd5)
                            if (latestPluginMd5 == "" || latestPluginMd5 == lowerMd5) {
                                //通知插件升级
                                val params = HashMap<String, Any>()
                                params["filePath"] = it.filePath
                                MainConnector.requestObj("updatePlugin", params) { code, msg, obj ->

                                }
                            }
                        }
                    }

                    override fun onProgress(downSize: Long, totalSize: Long) {
                    }

                    override fun onFail(fileInfo: DownloadFileInfo?, errMsg: String?) {
                        LogX.e(errMsg)
                    }
                })
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

}
