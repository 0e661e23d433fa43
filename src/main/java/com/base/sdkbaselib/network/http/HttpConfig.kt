/*
 * Mutable global HTTP settings, plus the fallback user agent that BaseHttpClient uses when none is
 * set.
 */
package com.base.sdkbaselib.network.http

object HttpConfig {
    var CONNECTION_TIMEOUT = 15000L
    var READ_TIMEOUT = 15000L
    var MAX_REQUEST_COUNT = 64
    val DEFAULT_UA = "Http/1"
}
