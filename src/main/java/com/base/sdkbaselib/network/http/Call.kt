/*
 * Handle returned by listener-based requests, used to cancel them.
 */
package com.base.sdkbaselib.network.http

interface Call {
    fun cancel(): Boolean
}
