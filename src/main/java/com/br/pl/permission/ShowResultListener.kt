/*
 * Passes the connector's permission result as a Boolean to every listener queued in
 * SecPermissionActivity, then clears that queue.
 */
package com.br.pl.permission

import com.belnera.ObjectResultListener

internal object ShowResultListener : ObjectResultListener {
    override fun onResult(code: Int, msg: String?, value: Any?) {
            SecPermissionActivity.mOnPermissionResultListeners.let{
                for(l in it){
                    l?.onPermissionGranted(value as Boolean)
                }
            }
        SecPermissionActivity.mOnPermissionResultListeners.clear()
    }
}
