/*
 * Reaches the optional class com.belnera.Invoker only through reflection, so this code runs
 * whether or not that class is present. Each call looks the class up again by name, and any
 * failure ends in false, null or a standalone answer instead of an exception.
 */
package com.belnera

import com.br.pl.base.log.LogX

import java.util.HashMap

object MainConnector {

    val TAG = "MainConnector"

    fun requestObj(method: String, param: HashMap<String, Any>,listener:ObjectResultListener): Boolean {
        try {
            val classInvoker = Class.forName("com.belnera.Invoker")
            val methods = classInvoker.methods
            for(m in methods){
                // Only the first public method with this name is called, whatever its parameter
                // types; a mismatched signature throws, and the catch turns that into false.
                if(m.name == "request"){
                    m.invoke(classInvoker,method,param,listener)
                    return true
                }
            }
            // False here means the class loaded but has no public request method.
            return false
        }catch (e:Throwable){
            e.printStackTrace()
            return false
        }
    }

    fun requestObjSync(method: String, param: HashMap<String, Any>): Any?{
        try {
            val classInvoker = Class.forName("com.belnera.Invoker")
            val methods = classInvoker.methods
            for(m in methods){
                if(m.name == "requestSync"){
                    // The result of requestSync is returned unchanged, so null can mean a null
                    // result or a failure.
                    return m.invoke(classInvoker,method,param)
                }
            }
            return null
        }catch (e:Throwable){
            // Host 不存在时只记录日志并返回 null
            LogX.e(TAG, "request obj fail ,Host may not existed!",e.toString())
            return null
        }
    }

    /**
     * Standalone means com.belnera.Invoker cannot be loaded.
     */
    fun isPluginStandalone():Boolean{
        try {
            Class.forName("com.belnera.Invoker")
            return false
        }catch (e: Throwable){
            return true
        }
    }
}
