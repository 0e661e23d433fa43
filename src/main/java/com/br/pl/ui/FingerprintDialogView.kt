/*
 * Shows a fingerprint prompt as a ViewWindow and reports the result through FingerAuthListener.
 * show() passes the cipher, listener and tip as constructor arguments, and onCreate reads them
 * back by position after inflating the layout. Each resume starts an authenticate call with a
 * fresh CancellationSignal, and each pause cancels it. The isSelfCancelled flag lets the error
 * callback ignore cancellations that came from this view. Success closes the window and calls
 * onFingerprintAuthSuccess; the cancel button or a lockout closes it and calls
 * onFingerprintAuthFail.
 */
package com.br.pl.ui

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.utils.ToastUtil
import javax.crypto.Cipher

class FingerprintDialogView : ViewWindow, View.OnClickListener {
    constructor(context: Context, vararg args: Any?) : super(context, *args)

    companion object {
        // The argument order here, cipher then listener then tip, must match the positional casts
        // in initDate, or those casts throw ClassCastException.
        fun show(context: Context, cipher: Cipher, fingerAuthListener: FingerAuthListener, tip: String) {
            ViewWindowManager.showViewWindow(context, FingerprintDialogView(context, cipher, fingerAuthListener, tip))
        }
    }

    private var fingerprintManager: FingerprintManager? = null
    private var mCancellationSignal: CancellationSignal? = null
    /**
     * True whenever no authentication is running: startListening clears it and stopListening sets
     * it again, so errors caused by this view's own cancel are dropped.
     */
    private var isSelfCancelled = true
    private lateinit var main: RelativeLayout
    private lateinit var cancel: TextView
    private lateinit var errorMsg: TextView
    private lateinit var mNotice: TextView
    private var mCipher: Cipher? = null
    private lateinit var mLine: View
    private lateinit var mPosition: View
    private lateinit var mListener: FingerAuthListener
    private var mTip = ""

    override fun onCreate() {
        super.onCreate()
        initDate(View.inflate(context, R.layout.fingerprint_dialog, this))
        // Below API 23 fingerprintManager stays null, and the same version check in onViewResume
        // and startListening keeps the authenticate call from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0才用的指纹API
            fingerprintManager = context.getSystemService(FingerprintManager::class.java)
        } else {
            ToastUtil.show(LogX.context, "您的手机不支持指纹功能", true)
        }
    }

    private fun initDate(v: View?) {
        errorMsg = v!!.findViewById(R.id.error_msg)
        cancel = v.findViewById(R.id.cancel)
        cancel.setOnClickListener(this)
        mNotice = v.findViewById(R.id.tv_fingerprint_notice)
        mPosition = v.findViewById(R.id.v_fingerprint_position)
        mLine = v.findViewById(R.id.v_fingerprint_line)
        main = v.findViewById(R.id.fd_ll_main)
        main.setOnClickListener(this)
        // args: cipher, listener, tip
        mCipher = getArgs()[0] as Cipher
        mListener = getArgs()[1] as FingerAuthListener
        mTip = getArgs()[2] as String
        mNotice.text = mTip
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onViewResume() {
        //高版本才有的指纹识别api
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startListening(mCipher)
        } else {
            ToastUtil.show(LogX.context, "您的手机不支持指纹功能", true)
        }
    }


    override fun onViewPause() {
        super.onViewPause()
        stopListening()
    }


    private fun startListening(cipher: Cipher?) {
        // The flag is cleared before authenticate so errors from this session are shown. A new
        // signal is made each time because a cancelled CancellationSignal stays cancelled.
        isSelfCancelled = false
        mCancellationSignal = CancellationSignal()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The CryptoObject ties the scan to this cipher. The null handler at the end delivers
            // callbacks on the main looper, so they can update the views directly.
            fingerprintManager!!.authenticate(
                FingerprintManager.CryptoObject(cipher),
                mCancellationSignal,
                0 /* flags */,
                object : FingerprintManager.AuthenticationCallback() {

                    override fun onAuthenticationError(
                        errMsgId: Int,
                        errString: CharSequence
                    ) {
                        LogX.e("onAuthenticationError", errMsgId, errString)
                        // Cancelling through stopListening also arrives here as an error, and this
                        // check drops it so a pause neither writes a message nor closes the
                        // dialog.
                        if (!isSelfCancelled) {
                            errorMsg.text = errString
                            // Only lockout closes the dialog, as a failure; other errors just
                            // show their text and leave it open.
                            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                ToastUtil.show(context, errString.toString(), true)
                                cancelAuthenticated()
                            }
                        }
                    }

                    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                        LogX.e("onAuthenticationHelp", helpMsgId, helpString)
                        // The numeric help id is appended directly after the help text in the
                        // toast.
                        ToastUtil.show(context, helpString.toString() + helpMsgId, true)
                        errorMsg.text = helpString
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                        // Waiting 300 ms keeps the prompt visible briefly before it closes. close
                        // runs before the listener, so the window is gone when the caller
                        // continues.
                        ThreadManager.postInUIDelayed(Runnable {
                            close()
                            mListener.onFingerprintAuthSuccess()
                        }, 300)
                    }

                    // A non-matching finger only updates the message. The sensor keeps listening,
                    // so the user can retry without restarting.
                    override fun onAuthenticationFailed() {
                        errorMsg.text = "指纹认证失败，请再试一次"
                    }
                },
                null
            )
        }
    }

    /**
     * When no session is active the signal is null and nothing happens, so a second pause in a row
     * does nothing.
     */
    private fun stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal!!.cancel()
            mCancellationSignal = null
            isSelfCancelled = true
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v) {
                // Only the cancel view has a branch; a click on main reaches this when and matches
                // nothing.
                cancel -> cancelAuthenticated()
            }
        }
    }

    interface FingerAuthListener {
        fun onFingerprintAuthSuccess()
        fun onFingerprintAuthFail()
    }

    /**
     * Shared by the cancel button and the lockout path. It closes the window first, then reports
     * failure to the listener.
     */
    private fun cancelAuthenticated() {
        close()
        mListener.onFingerprintAuthFail()
    }

    override fun onBackPressed(): Boolean {
        // Returns true for every back press. Within this class the window closes only through
        // cancel, lockout or success.
        return true
    }
}
