package com.base.sdkbaselib.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadManager {

    private val mExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "sdk-worker").apply { isDaemon = true }
    }

    fun execute(r: Runnable) {
        mExecutor.execute(r)
    }

    /**
     * Always posts to the main looper, even when called on the main thread, so the runnable runs
     * after the caller's current work.
     */
    fun postInUI(r: Runnable) {
        Handler(Looper.getMainLooper()).post(r)
    }

    fun postInUIDelayed(r: Runnable, delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed(r, delayMs)
    }
}
