/*
 * Runs a fingerprint prompt backed by an AES key in the Android Keystore that requires user
 * authentication. showFingerprintSetting stores the caller's listener, generates the key under a
 * fixed alias, builds an AES/CBC/PKCS7 cipher in encrypt mode with it, and hands that cipher to
 * FingerprintDialogView. The dialog's success and failure callbacks are routed to the stored
 * listener. Because the listener lives in one shared field, starting a second prompt redirects the
 * callbacks of the first. checkSupportFingerprint returns an empty string when the device is
 * usable and otherwise a message saying why; isSupportFinger tests for that empty result.
 */
package com.br.pl.usercenter

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.br.pl.PApp
import com.br.pl.R
import com.br.pl.ui.FingerprintDialogView
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object FingerprintManager {
    const val UNLOCKFINGERPRINT = 1
    private const val DEFAULT_KEY_NAME = "default_key"
    /**
     * Set by initKey and read by initCipher, so initKey must run first.
     */
    private lateinit var keyStore: KeyStore
    private lateinit var mFingerprintResultListener: FingerprintAuthResultListener
    const val FIFSTSETTINGFINGERPRINT = 0
    const val SETTINGFINGERPRINT = 2
    const val UNCANCELSETTINGFINGERPRINT = 3



    interface FingerprintAuthResultListener {
        fun onAuthResultSuccess()
        fun onAuthResultFail()
    }

    /**
     * Steps run in a fixed order: key generation, then cipher setup, then the dialog; tip is
     * passed to the dialog unchanged.
     */
    fun showFingerprintSetting(context: Context,fingerprintAuthResult: FingerprintAuthResultListener,tip:String) {
        mFingerprintResultListener = fingerprintAuthResult
        initKey(context)
        initCipher(context,tip)

    }

    /**
     * Checks go in this order: below API 23 gives notice 1, no hardware gives notice 2, no secure
     * lock screen gives notice 3, no enrolled fingerprints gives notice 4, and otherwise an empty
     * string. A missing fingerprint service counts as no hardware through the ?: false.
     */
    fun checkSupportFingerprint(context: Context) : String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.resources.getString(R.string.support_fingerprint_notice_1)
        }
        val keyguardManager = PApp.instance.getSystemService(KeyguardManager::class.java)
        val fingerprintManager = PApp.instance.getSystemService(android.hardware.fingerprint.FingerprintManager::class.java)
        if (fingerprintManager?.isHardwareDetected ?: false) {
            if (!keyguardManager!!.isKeyguardSecure) {//键盘锁屏
                return context.resources.getString(R.string.support_fingerprint_notice_3)
            } else if (!fingerprintManager!!.hasEnrolledFingerprints()) {//未录入指纹
                return context.resources.getString(R.string.support_fingerprint_notice_4)
            }else{
                return ""
            }
        } else {//硬件不支持
            return context.resources.getString(R.string.support_fingerprint_notice_2)
        }
    }

    fun isSupportFinger(context: Context):Boolean{
        return checkSupportFingerprint(context) == ""
    }

    /**
     * Each call generates a new key under the same alias, which replaces the previous entry.
     * Because authentication is required, the key can only be used once the user has
     * authenticated, which ties it to the prompt.
     */
    private fun initKey( context: Context) {
        keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The AndroidKeyStore provider is loaded with null because it takes no input stream, and
        // it must be loaded before getKey.
        keyStore.load(null)
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore")
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            TODO("VERSION.SDK_INT < M")
        }
        val builder = KeyGenParameterSpec.Builder(
            DEFAULT_KEY_NAME,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).
            setBlockModes(KeyProperties.BLOCK_MODE_CBC).
            setUserAuthenticationRequired(true).
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            keyGenerator.init(
                builder.build())
        }
        keyGenerator.generateKey()
    }

    private fun initCipher(context: Context,tip:String) {
        // The alias matches the one generated in initKey; the cast assumes that entry is a secret
        // key.
        val key = keyStore.getKey(DEFAULT_KEY_NAME, null) as SecretKey
        // The transformation must match the block mode and padding declared in the key spec, or
        // the keystore rejects init.
        val cipher = Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        showFingerPrintDialog(context,cipher,tip)
    }


    /**
     * Callbacks go to whichever listener showFingerprintSetting stored last.
     */
    private fun showFingerPrintDialog(context: Context, cipher: Cipher,tip:String) {
        FingerprintDialogView.show(context,cipher,object : FingerprintDialogView.FingerAuthListener{
            override fun onFingerprintAuthSuccess() {
                mFingerprintResultListener.onAuthResultSuccess()

            }

            override fun onFingerprintAuthFail() {
                mFingerprintResultListener.onAuthResultFail()
            }
        },tip)
    }


}
