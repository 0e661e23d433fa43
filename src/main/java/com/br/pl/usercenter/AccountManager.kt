/*
 * Keeps the signed-in user in memory and mirrors it as JSON under "userInfo" in the "usercenter"
 * storage so it survives a restart. autoLogin first restores that saved copy, then asks the server
 * for fresh info: success replaces it, while any failure status except -100 drops the session,
 * shows a timeout toast and blanks storage. login saves a valid user before passing the result on
 * to the caller. logout blanks storage, clears the HTTP token and nulls the in-memory user.
 * isLogin only checks the in-memory user, so it already reports true from the restored copy before
 * the server replies.
 */
package com.br.pl.usercenter

import android.content.Context
import android.text.TextUtils
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.storage.StorageHelper
import com.br.pl.data.DataResultListener
import com.br.pl.data.SecDataManager
import com.br.pl.data.model.UserInfo
import com.br.pl.data.network.SecHttp
import com.br.pl.utils.ToastUtil
import org.json.JSONObject

object AccountManager {
    private var mUserInfo: UserInfo? = null

    var onClickLogout = false

    const val RECOMMANDWEBSITES_KEY_NAME = "recommandwebsites_key_name"
    const val RECOMMANDWEBSITES_FIELE_NAME = "recommandwebsites_fiele_name"

    var loginSuccess = false

    fun autoLogin(ctx: Context){
        val savedUserInfo = StorageHelper.getString("usercenter", "userInfo")
        LogX.e(savedUserInfo)
        // An empty string means there is no saved user, which is what logout and the timeout
        // branch write.
        if (!TextUtils.isEmpty(savedUserInfo)){
            val json = JSONObject(savedUserInfo)
            val info = UserInfo.fromJSON(json)
            updateUserInfo(info)
        }
        SecDataManager.getUserInfo(object : DataResultListener<UserInfo> {
            override fun onResult(statusCode: Int, errMsg: String?, data: UserInfo?) {
                // Status -100 leaves the current user untouched; every other non-zero status
                // counts as an expired session.
                if (statusCode == 0) {
                    updateUserInfo(data!!)
                }else if (statusCode != -100){
                    // The toast and wipe only happen when a user had been restored or set, so a
                    // device with no session fails silently.
                    if (mUserInfo != null) {
                        mUserInfo = null
                        ToastUtil.show(ctx, R.string.login_status_timout)
                        StorageHelper.putString("usercenter", "userInfo", "")
                    }
                }
            }
        })
    }

    fun login(phone: String, sms: String, listener: DataResultListener<UserInfo?>) {
        SecDataManager.login(phone, sms, object : DataResultListener<UserInfo?> {
            override fun onResult(statusCode: Int, errMsg: String?, data: UserInfo?) {
                if (statusCode == 0 && data != null) {
                    updateUserInfo(data)
                }
                // The caller hears about every outcome, and on success only after the user has
                // been saved.
                listener.onResult(statusCode, errMsg, data)
            }

        })
    }

    /**
     * A user with an empty id or phone is ignored, leaving the previous user and stored copy in
     * place; both autoLogin and login go through here.
     */
    internal fun updateUserInfo(userInfo: UserInfo) {
        if (userInfo.id.isNotEmpty() && userInfo.phone.isNotEmpty()) {
            mUserInfo = userInfo
            StorageHelper.putString("usercenter", "userInfo", userInfo.toJSON().toString())
        }
    }

    fun isLogin(): Boolean {
        return mUserInfo != null
    }

    fun logout() {
        StorageHelper.putString("usercenter", "userInfo", "")
        SecHttp.clearToken()
        mUserInfo = null
    }

    fun getUserInfo(): UserInfo? {
        return mUserInfo
    }
}
