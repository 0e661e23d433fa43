/*
 * Holds the application context weakly and installs HTTP clients into Http. init must run first,
 * because getContext, initDefault and changeHttpClient all read the reference that init sets.
 */
package com.base.sdkbaselib.network

import android.content.Context
import com.base.sdkbaselib.network.http.Http
import com.base.sdkbaselib.network.http.IHttpClient
import com.base.sdkbaselib.network.http.def.DefaultHttp
import java.lang.ref.WeakReference

object NetworkManager {

    fun getContext(): Context {
        // Throws if init has not run yet (lateinit), or if the referenced context has been
        // collected.
        return mContextRef.get()!!
    }

    private lateinit var mContextRef: WeakReference<Context>


    fun init(context: Context): NetworkManager {
        // The application context is stored instead of the caller's context, so an activity is not
        // kept alive by this reference.
        mContextRef = WeakReference(context.applicationContext)
        initDefault() //初始化默认的
        return this
    }

    private fun initDefault() {
        Http.changeClient(getContext(), DefaultHttp)
    }

    @Synchronized
    fun changeHttpClient(client: IHttpClient): NetworkManager {
        Http.changeClient(getContext(), client)
        return this
    }

}
