/*
 * Stores the app-lock settings (security level, numeric password, fingerprint flag, first-entry
 * flag) in the "saf_mgr" storage file and decides when an action must be re-authenticated.
 * checkNeedAuth lets an action through without authentication when this process has already
 * verified or when the last verification, kept across restarts, is under twenty minutes old.
 * Otherwise it requires authentication only for actions listed under the current level. startAuth
 * prefers fingerprint, falls back to the numeric password, and on success records the time through
 * setLatestVerifiedTs. checkClearPasswd blanks the password once a scheduled clear time is more
 * than two hours old.
 */
package com.br.pl.usercenter

import android.content.Context
import android.text.TextUtils
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.storage.StorageHelper
import com.br.pl.ui.NUM_UNLOCK
import com.br.pl.ui.NumPassword

object SafetyManager {
    const val SEC_LEVEL_1 = 1
    const val SEC_LEVEL_2 = 2


    const val FILE_NAME = "saf_mgr"

    const val KEY_CLEAR_PASSWD_TS = "key_clear_passwd_ts"
    const val KEY_SEC_LEVEL = "key_sec_level"
    const val KEY_FIRST_ENTER = "key_first_enter"

    const val KEY_PSW = "key_psw"
    const val KEY_FINGER_SETTING = "key_finger_setting"

    const val KEY_LATEST_VERIFIED_TS = "key_latest_verified_ts"


    /**
     * -1 means not yet loaded from storage; checkNeedAuth loads it on first use.
     */
    var mLatestVerifiedTs = -1L

    /**
     * Once true, no action needs authentication for the rest of the process, however much time
     * passes.
     */
    var isAuthVerifiedInCurrentProcess = false

    /**
     * Level 1 lists no actions, so it never demands authentication; level 2 demands it only for
     * "home".
     */
    var secLevelMap = HashMap<Int,HashSet<String>>()
    init {
        secLevelMap.put(SEC_LEVEL_1,HashSet<String>())
        secLevelMap.put(SEC_LEVEL_2,HashSet<String>().apply {
            add("home")
        })
    }

    interface AuthListener{
        fun onAuthSuccess()
        fun onAuthFail(rsn:String)
    }

    fun getSecLevel():Int{
        // Defaults to SEC_LEVEL_1 when nothing has been stored.
        return StorageHelper.getInt(FILE_NAME,KEY_SEC_LEVEL,SEC_LEVEL_1)
    }

    fun setSecLevel(level:Int){
        StorageHelper.putInt(FILE_NAME, KEY_SEC_LEVEL,level)
    }

    fun isFirstEnter():Boolean{
        return StorageHelper.getBoolean(FILE_NAME, KEY_FIRST_ENTER,true)

    }

    fun setNotFirstEnter(){
        StorageHelper.putBoolean(FILE_NAME, KEY_FIRST_ENTER,false)
    }

    fun setPasswd(passwd:String){
        StorageHelper.putString(FILE_NAME, KEY_PSW,passwd)
    }

    fun getPasswd():String{
        return StorageHelper.getString(FILE_NAME, KEY_PSW)
    }

    fun isPasswdSetted():Boolean{
        return !TextUtils.isEmpty(getPasswd())
    }

    fun isFingerSetted():Boolean{
        return StorageHelper.getBoolean(FILE_NAME, KEY_FINGER_SETTING,false)
    }

    fun setFinger(isSet:Boolean){
        return StorageHelper.putBoolean(FILE_NAME, KEY_FINGER_SETTING,isSet)
    }

    /**
     * For example, with a verification 15 minutes ago the result is false. At 25 minutes, under
     * level 2, it is true for "home" and false for any other action. A level with no entry in the
     * map also gives false.
     */
    fun checkNeedAuth(action:String):Boolean{
        if (mLatestVerifiedTs == -1L) {
            mLatestVerifiedTs = getLatestVerifiedTs()
        }
        // 20 * 60 * 1000 = 1,200,000 ms, which is twenty minutes.
        if ((System.currentTimeMillis() - mLatestVerifiedTs < 20 * 60 * 1000L)
            || isAuthVerifiedInCurrentProcess) {

            return false
        }else{
            val set = secLevelMap.get(getSecLevel())
            if (set != null){
                if (set.contains(action)){
                    return true
                }
            }
            return  false
        }

    }

    /**
     * Fingerprint wins even when a password is also set. With neither set, the listener is never
     * called. A fingerprint failure reports a localised reason, while a password failure reports
     * an empty string.
     */
    fun startAuth(context: Context, listener: AuthListener){
        if (SafetyManager.isFingerSetted()) {
            val fingerprintAuthResult = object :
                FingerprintManager.FingerprintAuthResultListener {
                override fun onAuthResultSuccess() {
                    listener.onAuthSuccess()
                    // The listener is notified before the timestamp is recorded, so a
                    // checkNeedAuth call made inside onAuthSuccess still sees the old state.
                    setLatestVerifiedTs(System.currentTimeMillis())
                }

                override fun onAuthResultFail() {
                    listener.onAuthFail(context.getString(R.string.finger_auth_fail))
                }
            }
            FingerprintManager.showFingerprintSetting(context,fingerprintAuthResult,context.getString(R.string.verify_fingerprint_tip))
        } else if (SafetyManager.isPasswdSetted()) {
            NumPassword.show(context, NUM_UNLOCK,object : NumPassword.PasswordProcessListener{
                override fun onPasswordFinishSetting() {
                }

                override fun passwordUnLockfail() {
                    listener.onAuthFail("")
                }

                override fun passwordUnLockSuccess() {
                    listener.onAuthSuccess()
                    setLatestVerifiedTs(System.currentTimeMillis())
                }
            })

        } else {
            LogX.e("can not auth....")
        }
    }

    /**
     * Updates the in-process flag, the memory cache and the persisted value together, so later
     * checks in this process and after a restart both see the verification.
     */
    internal fun setLatestVerifiedTs(ts:Long){
        isAuthVerifiedInCurrentProcess = true
        mLatestVerifiedTs = ts
        StorageHelper.putLong(FILE_NAME, KEY_LATEST_VERIFIED_TS,ts)
    }

    private fun getLatestVerifiedTs():Long{
        return StorageHelper.getLong(FILE_NAME, KEY_LATEST_VERIFIED_TS)
    }


    fun checkAndProcessHomePageShowLockState(context: Context){
        getSecLevel()


    }


    /**
     * Storing 0 turns the scheduled clear off, since checkClearPasswd only acts on positive
     * values.
     */
    fun setClearPasswdTs(ts:Long){
        StorageHelper.putLong(FILE_NAME, KEY_CLEAR_PASSWD_TS,ts)
    }

    fun getClearPassTs():Long{
        return StorageHelper.getLong(FILE_NAME, KEY_CLEAR_PASSWD_TS)
    }

    /**
     * For example, a clear time set three hours ago gives 10,800,000 ms, which is more than
     * 7,200,000. The password is then blanked, so isPasswdSetted turns false, and the timestamp is
     * reset to 0 so the clear does not run again.
     */
    fun checkClearPasswd(){
        val clearTs = getClearPassTs()
        if (clearTs > 0L) {
            if (System.currentTimeMillis() - clearTs > 2 * 60 * 60 * 1000) {
                setPasswd("")
                setClearPasswdTs(0L)
            }
        }
    }
}
