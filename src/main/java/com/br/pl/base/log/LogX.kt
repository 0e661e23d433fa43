/*
 * Logs under one tag. Each call joins its arguments with spaces, writing a Throwable as its stack
 * trace and anything else through toString.
 */
package com.br.pl.base.log

import android.content.Context
import android.util.Log
import com.br.pl.PApp

object LogX {

    private const val TAG = "SecLog"

    /**
     * The application's context.
     */
    val context: Context
        get() = PApp.instance

    @JvmStatic
    fun e(vararg args: Any?) {
        Log.e(TAG, join(args))
    }

    @JvmStatic
    fun d(vararg args: Any?) {
        Log.d(TAG, join(args))
    }

    @JvmStatic
    fun w(vararg args: Any?) {
        Log.w(TAG, join(args))
    }

    @JvmStatic
    fun printStacktrace(t: Throwable?) {
        Log.e(TAG, Log.getStackTraceString(t))
    }

    private fun join(args: Array<out Any?>): String {
        // On a null value, Kotlin's toString gives "null", so a null argument never throws.
        return args.joinToString(" ") { if (it is Throwable) Log.getStackTraceString(it) else it.toString() }
    }
}
