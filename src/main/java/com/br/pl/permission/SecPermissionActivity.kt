/*
 * Requests Android runtime permissions for callers and reports one Boolean to their listeners.
 * show queues the listener in a shared vector, then asks MainConnector to handle the request. Only
 * when that returns false does it start this activity with the comma-joined permission names.
 * onCreate asks AndPermission for them, tells every queued listener whether they were granted,
 * clears the queue and finishes.
 */
package com.br.pl.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belnera.MainConnector
import com.qihoo360.replugin.loader.a.PluginActivity
import com.yanzhenjie.permission.AndPermission
import java.util.HashMap
import java.util.Vector

/**
 * Joined with a comma so that onCreate can split it back into two permission names.
 */
const val STORAGE_PERMISSIONS= Manifest.permission.WRITE_EXTERNAL_STORAGE+","+Manifest.permission.READ_EXTERNAL_STORAGE
const val CAM_PERMISSION= Manifest.permission.CAMERA
/**
 * Activity，处理其它进程申请权限
 * 待处理完成后（成功/失败）自动退出
 */
class SecPermissionActivity : PluginActivity(){
    companion object {

        /**
         * Shared with ShowResultListener; each result goes to every listener queued so far, and
         * then all of them are removed.
         */
        var mOnPermissionResultListeners = Vector<OnPermissionResultListener>()
        fun show(ctx: Context, permissions: String,
                 onPermissionResultListener: OnPermissionResultListener) {
            mOnPermissionResultListeners.add(onPermissionResultListener)
            val rqtMap= HashMap<String,Any>()
            rqtMap.put("permissions",permissions)
            // When this returns true, the answer arrives through ShowResultListener instead of
            // through this activity.
            if(!MainConnector.requestObj("requestPermission",rqtMap,ShowResultListener)) {
                val intent = Intent(ctx, SecPermissionActivity::class.java)
                // Required because ctx need not be an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("permissions", permissions)
                ctx.startActivity(intent)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringExtra("permissions")
        AndPermission.with(this).runtime().permission(permissions.split(",").toTypedArray())
                .onGranted { data ->
                    mOnPermissionResultListeners.let{
                        for(l in it){
                            l?.onPermissionGranted(true)
                        }
                    }
                    mOnPermissionResultListeners.clear()
                    finish()
                }
                .onDenied {data ->
                    mOnPermissionResultListeners.let{
                        for(l in it){
                            l?.onPermissionGranted(false)
                        }
                    }
                    mOnPermissionResultListeners.clear()
                    finish()
                }
                .start()
    }

    override fun finish() {
        super.finish()
        // Zero for both animation resources turns off the closing transition.
        overridePendingTransition(0, 0)
    }
}
