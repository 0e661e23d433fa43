/*
 * Callback that receives the Response of a listener-based request.
 */
package com.base.sdkbaselib.network.http

import com.base.sdkbaselib.network.Response

interface ResponseListener {
    fun onResponse(response: Response)
}
