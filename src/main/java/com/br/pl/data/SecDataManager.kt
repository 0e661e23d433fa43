/*
 * Wraps each backend call (search suggestions, SMS codes, login, user info, config, navigation and
 * explore lists, alias hosts, site reports, feedback and bookmarks) in a method that builds a
 * request URL, sends it through SecHttp and adapts the reply for a caller. Each reply arrives in a
 * ResponseListener callback, where the method checks isSuccess, decodes the body with toSecJSON or
 * toSecString, and passes a code, message and value to a DataResultListener or a plain lambda.
 * login and getUserInfo share state through SecHttp.saveToken, storing the returned token before
 * notifying the caller. The object keeps no fields of its own.
 */
package com.br.pl.data

import android.text.TextUtils
import android.util.Base64
import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.http.ResponseListener
import com.br.pl.base.log.LogX
import com.br.pl.data.model.UserInfo
import com.br.pl.data.network.SecApi
import com.br.pl.data.network.SecHttp
import com.br.pl.data.network.toSecJSON
import com.br.pl.data.network.toSecString
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * Se数据请求
 */
object SecDataManager {

    /**
     * Asks the suggestion service for completions of sug and hands back the reply parsed as a
     * JSONObject; the keyword is URL-encoded as UTF-8 and the callback name is fixed to cb.
     */
    fun getSearchSug(
        sug: String,

        listener: DataResultListener<JSONObject>
    ) {
        SecHttp.get("http://suggestion.baidu.com/su?wd=${URLEncoder.encode(sug, "UTF-8")}&cb=cb",
            null,
            object : ResponseListener {
                override fun onResponse(response: Response) {
                    if (response.isSuccess()) {
                        try {
                            //gbk 解码后去掉 JSONP 包裹 cb( ... )
                            val text = response.data?.toString(Charset.forName("gbk"))?.replace("cb(","")?.substring(0,response.data?.toString(Charset.forName("gbk"))?.replace("cb(","")?.lastIndex?.minus(0)!!)
                            listener.onResult(0, "", JSONObject(text))
                        } catch (e: Throwable) {
                            listener.onResult(-1, "fail", null)
                        }
                    }
                }

            })
    }

    /**
     * 发送验证码
     */
    fun sendSmsCode(
        phone: String,
        listener: DataResultListener<String?>
    ) {
        val url = SecApi.sendSmsCode() + "&phone=${phone}"
        SecHttp.get(
            url,
            null,
            object : ResponseListener {
                override fun onResponse(response: Response) {
                    if (response.isSuccess()) {
                        // On success the decoded body string goes to the listener with code 0 and
                        // an empty message; otherwise the transport code and message are passed
                        // through with no value.
                        listener.onResult(0,"",response.toSecString())
                    }else{
                        listener.onResult(response.code,response.msg,null)
                    }
                }

            }
        )
    }

    /**
     * 获取导航网站 数据
     * @param listener 成功则返回 获取数据data中的data数据 JSONArray
     */
    fun getNav(
        listener:(JSONArray)->Unit
    ){
        SecHttp.get(SecApi.getNav(),null,object :ResponseListener{
            override fun onResponse(response: Response) {
                // A failed request and a reply without a "data" array both yield an empty
                // JSONArray, so the lambda gets an array rather than null; if toSecJSON gives null
                // the apply block is skipped and the lambda is not called.
                if (response.isSuccess()){
                    val json = response.toSecJSON()
                    json?.apply {
                        val array = optJSONArray("data")
                        if (array!=null){
                            listener(array)
                        }else{
                            listener(JSONArray())
                        }
                    }
                }else{
                    listener(JSONArray())
                }
            }
        })
    }

    /**
     * 获取探索 数据
     * @param listener 成功则返回 获取数据data中的data数据 JSONArray
     */
    fun getExplore(
        listener:(JSONArray)->Unit
    ){
        // Same shape as getNav, against the explore endpoint.
        SecHttp.get(SecApi.getExplore(),null,object :ResponseListener{
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    val json = response.toSecJSON()
                    json?.apply {
                        val array = optJSONArray("data")
                        if (array!=null){
                            listener(array)
                        }else{
                            listener(JSONArray())
                        }
                    }
                }else{
                    listener(JSONArray())
                }
            }
        })
    }


    /**
     * 获取域名的备用地址
     * @param host 域名
     * @param title 标题
     * @param listener 成功则返回 data 字符串，失败返回空字符串
     */
    fun getAlianceHost(
        host:String,
        title:String,
        listener:(String)->Unit
    ){
        // host and title are appended to the query as they are given.
        val url = SecApi.getAlienceHost()+"&h=${host}&t=${title}"
        SecHttp.get(url,null,object :ResponseListener{
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    val json = response.toSecJSON()
                    json?.apply {
                        // optString returns an empty string when "data" is absent, so in that case
                        // the caller receives "".
                        val data = optString("data") ?: ""
                        if (data !=null){
                            listener(data)
                        }else{
                            listener("")
                        }
                    }
                }else{
                    // A failed request also gives the caller an empty string, so the lambda never
                    // sees null.
                    listener("")
                }
            }
        })
    }

    /**
     * 上报某网站信息
     * @param burl 网站地址
     * @param title 网站标题
     * @param icon 网站图标
     */
    fun reportSite(
        title: String,
        burl:String,
        icon:String
    ){
        // No callback is taken: the response is only logged, so the caller learns nothing about
        // success.
        val url = SecApi.reportSite()+"&t=${title}&i=${icon}&u=${burl}"
        SecHttp.get(url,null,object:ResponseListener{
            override fun onResponse(response: Response) {
               LogX.d(response)
            }
        })
    }

    /**
     * 反馈
     * @param feedbackContent 反馈内容
     * @param contact 联系方式
     */
    fun sendFeedback(
        feedbackContent:String,
        contact:String,
        listener: DataResultListener<String>
    ){
        val url = SecApi.sendFeedback()

        // Feedback is sent as a POST parameter map with the keys content and contact rather than
        // in the URL.
        val params= HashMap<String,String>()
        params["content"] = feedbackContent
        params["contact"] = contact
        SecHttp.post(url,null,params,object : ResponseListener{
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    listener.onResult(0,"",response.toSecString())
                }else{
                    listener.onResult(response.code,response.msg,null)
                }
            }

        })
    }

    /**
     * 登录
     */
    fun login(
        phone:String,
        sms:String,
        listener:DataResultListener<UserInfo?>
    ){
        // Both the phone and the SMS code are URL-encoded as UTF-8 before they are joined into the
        // query.
        val url=SecApi.login()+ "&phone="+URLEncoder.encode(phone, "UTF-8")+"&code="+URLEncoder.encode(sms, "UTF-8")

        SecHttp.get(url,null,object :ResponseListener{
            override fun onResponse(response: Response) {

                if (response.isSuccess()){
                    try{
                        // A null from toSecJSON throws here and lands in the catch below as code
                        // -100.
                        val json = response.toSecJSON()!!
                        //错误码0为正常解析数据
                        val code = json.getInt("code")
                        //消息
                        val msg = json.getString("msg")
                        // A refused login carries no data: the server's code and message go back
                        if (code != 0) {
                            listener.onResult(code, msg, null)
                            return
                        }
                        //数据
                        val dataJson = json.optJSONObject("data")
                        val userInfo = UserInfo.fromJSON(dataJson)
                        // A data object without a token throws JSONException, which the catch
                        // turns into -100, and no token is saved.
                        val token = dataJson.getString("token")
                        // The token is stored in SecHttp before the listener runs.
                        SecHttp.saveToken(token)
                        listener.onResult(code,msg,userInfo)
                    }catch (e:java.lang.Exception){
                        e.printStackTrace()
                        listener.onResult(-100,"jsonparse error",null)
                    }

                }else{
                    // Transport failures keep the response's own code and message.
                    listener.onResult(response.code,response.msg,null)
                }
            }

        })
    }

    /**
     * 获取基本配置
     */
    fun getConfig(
        listener: DataResultListener<JSONObject>
    ) {
        val url = SecApi.getConfig()
        SecHttp.get(url, null, object : ResponseListener {
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    // The whole decoded JSON is passed, possibly null, and no code field in it is
                    // inspected.
                    listener.onResult(0,"",response.toSecJSON())
                }else{
                    listener.onResult(response.code,response.msg,null)
                }
            }

        })
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(
        listener: DataResultListener<UserInfo>
    ) {
        val url = SecApi.getUserInfo()
        SecHttp.get(url, null, object : ResponseListener {
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    try{
                        // Follows login: server code 0 means success and refreshes the saved
                        // token, any other code goes back with its message and no user.
                        val json =  response.toSecJSON()!!
                        //错误码0为正常解析数据
                        val code =  json.getInt("code")
                        //消息
                        val msg =  json.getString("msg")
                        if (code==0){
                            //数据
                            val dataJson =  json.optJSONObject("data")
                            val userInfo = UserInfo.fromJSON(dataJson)
                            val token = dataJson.getString("token")
                            SecHttp.saveToken(token)
                            listener.onResult(code,msg,userInfo)
                        }else{
                            listener.onResult(code,msg,null)
                        }

                    }catch (e:java.lang.Exception){
                        e.printStackTrace()
                        listener.onResult(-100,"jsonparse error",null)
                    }
                }else{
                    // A failed request reports -100 with the transport message, not response.code
                    // as login does.
                    listener.onResult(-100,response.msg,null)
                }
            }
        })

    }



    /**
     * 删除收藏
     * @param webpageUrl  网页地址
     */
    fun deleteBookmarkItem(
        webpageUrl: String, listener: DataResultListener<String>
    ) {
        // URL_SAFE with NO_WRAP gives one-line Base64 with - and _ in place of + and /, e.g. "ab?"
        // encodes to YWI_ rather than YWI/, so the value can sit in a query string.
        val encodeUrl = Base64.encode(webpageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP).toString(Charsets.UTF_8)
        val url = SecApi.deleteBookmarkItem()+"&url=${encodeUrl}"
        SecHttp.get(url, null, object : ResponseListener {
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    //数据
                    val dataJson = response.toSecJSON()
                    dataJson!!.apply {
                        val code = getInt("code")
                        val msg = getString("msg")
                        val data = optString("data")
                        LogX.e(dataJson)
                        // The server's code and msg are passed straight through, with data as ""
                        // when the reply has none.
                        listener.onResult(code,msg,data)
                    }

                }else{
                    listener.onResult(response.code,response.msg,null)
                }
            }
        })

    }


    /**
     * 添加收藏
     * @param title 网页名称
     * @param webpageUrl  网页地址
     */
    fun addBookmarkItem(
        webpageUrl: String,
        title: String?,
        listener: DataResultListener<String>
    ) {
        // Same encoding as deleteBookmarkItem, then trimmed.
        val encodeUrl = Base64.encode(webpageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP).toString(Charsets.UTF_8).trim()
        var des:String
        // A null or empty title becomes an empty des; otherwise the title is used as it is.
        if (!TextUtils.isEmpty(title)){
            title.also { des = it!! }
        }else{
            des = ""
        }
            val url = SecApi.addBookmarkItem()+"&url=${encodeUrl}&des=${des}"
        SecHttp.get(url, null, object : ResponseListener {
            override fun onResponse(response: Response) {
                if (response.isSuccess()){
                    //数据
                    val dataJson =response.toSecJSON()!!
                    //错误码0为正常解析数据
                    val code =  dataJson.getInt("code")
                    //消息
                    val msg =  dataJson.getString("msg")
                    val data =  dataJson.optString("data")
                    // The server's code and msg go to the listener unchanged, so a non-zero code
                    // still arrives through onResult with data defaulting to "".
                    listener.onResult(code,msg,data)
                }else{
                    listener.onResult(response.code,response.msg,null)
                }
            }
        })


    }


    /**
     * 检查url收藏状态
     * @param webpageUrl  网页地址
     */
    fun checkBookmarkStatus(
        webpageUrl: String,
        listener: DataResultListener<String>
    ) {
        val encodeUrl = Base64.encode(webpageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP).toString(Charsets.UTF_8)
        val url = SecApi.checkBookmarkStatus()+"&url=${encodeUrl}"
        SecHttp.get(url, null, object : ResponseListener {
            override fun onResponse(response: Response) {
                // Every response is logged before its status is checked.
                LogX.e(response)
                if (response.isSuccess()){
                    //数据
                    val json = response.toSecJSON()!!
                    val code = json.getInt("code")
                    val msg = json.getString("msg")
                    val data = json.optString("data")
                    listener.onResult(code,msg,data)
                }else{
                    // A failed request reports code 1 with the transport message and no data.
                    listener.onResult(1,response.msg,null)
                }
            }
        })
    }
}
