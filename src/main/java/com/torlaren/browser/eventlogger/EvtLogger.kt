/*
 * Builds an analytics event as JSON and posts it to the evt command of the base API. reportEvt
 * fills device, OS and app fields, then hands the object to send, which puts its text into the
 * single form field EvtAttr.
 */
package com.torlaren.browser.eventlogger

import android.os.Build

import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.http.ResponseListener
import com.br.pl.PApp
import com.br.pl.base.log.LogX
import com.br.pl.data.network.SecApi
import com.br.pl.data.network.SecHttp
import com.br.pl.utils.DeviceUtils

import org.json.JSONObject

object EvtLogger{

    /**
     * Built once, when EvtLogger is first used, so later base API changes are not picked up.
     */
    val API = "${SecApi.getBaseApi()}/jsonApi?cmd=evt"

    val AppKey = "secandroid"

    fun send(json: JSONObject) {

        LogX.e(API)
        LogX.e(json)

        val params = hashMapOf<String, String>(
                Pair("EvtAttr", json.toString())
        )

        // The response is only logged, and failures are not retried.
        SecHttp.post(API,null,params,object:ResponseListener{
            override fun onResponse(response: Response) {
                LogX.e(response.toString())
            }
        })
    }


    fun reportEvt(evtId:String){
        val evt = JSONObject().apply {
            put("mid", DeviceUtils.getDeviceId(PApp.instance))
            put("os","android")
            put("product", AppKey)
            put("osVer", Build.VERSION.RELEASE)
            put("vendor", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("appVer",PApp.appVerName)
            put("appVer2","1.0")
            put("channel",PApp.channel)
            put("evtType",evtId)
            // Location is always sent as 0,0.
            put("lat",0)
            put("lng",0)
            // Epoch milliseconds from the device clock.
            put("localTime",System.currentTimeMillis())
            put("extra1","")
            put("extra2","")
        }
        send(evt)
    }
}
