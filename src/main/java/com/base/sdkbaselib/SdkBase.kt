/*
 * Initialises the SDK in the background: init queues a task on ThreadManager, which sets up
 * NetworkManager only if the flag is still unset.
 */
package com.base.sdkbaselib

import android.content.Context
import com.base.sdkbaselib.network.NetworkManager
import com.base.sdkbaselib.thread.ThreadManager

object SdkBase {

    @Volatile
    private var isInited = false

    fun init(context: Context) {
        ThreadManager.execute {
            if (!isInited) {
                isInited = true
                NetworkManager.init(context)
            }
        }
    }
}
