/*
 * Shows a phone-number login window that uses an SMS code. show() builds the window with the
 * result listener as its only argument, and onShow picks it up. The phone field is copied into
 * phoneNumber as the user types. Tapping the get-code button validates the number, locks the
 * button for a 60-second countdown and asks SecDataManager to send a code. Tapping next checks the
 * inputs, calls AccountManager.login and reports the outcome to the listener. The countdown is
 * shared state: it is cancelled when a send fails, when a new countdown starts and when the window
 * closes.
 */
package com.br.pl.mine

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.DataResultListener
import com.br.pl.data.SecDataManager
import com.br.pl.data.model.UserInfo
import com.br.pl.usercenter.AccountManager
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.ViewUtils
import java.util.regex.Pattern

/**
 * Window arguments: args[0] is read in onShow as the LoginResultListener that show() passes.
 */
class LoginView(context: Context, vararg args: Any?) :
    ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener {
    private var mMain: LinearLayout? = null
    private var mBack: ImageView? = null
    private var mInputPhoneNum: EditText? = null
    private var mGetCode: TextView? = null
    private var mInputCode: EditText? = null
    private var mNext: LinearLayout? = null

    private var mListener: LoginResultListener? = null
    /**
     * Kept in step with the phone field by the text watcher, and read again from the field in
     * getVerificationCode.
     */
    private var phoneNumber: String = ""
    /**
     * Set once a code has been requested; toNext refuses to log in until then, and nothing clears
     * it.
     */
    private var isGetverificationCode = false

    private var verificationCode: String? = null
    /**
     * The countdown that locks the get-code button. At most one runs, because startCodeTimer
     * cancels the old one before creating a new one.
     */
    private var codeTimer: CountDownTimer? = null

    init {
        val mContentView: View = View.inflate(context, R.layout.login_view, this)
        mMain = mContentView.findViewById(R.id.login_ll_main)
        mBack = mContentView.findViewById(R.id.login_iv_back)
        mBack!!.setOnClickListener(this)
        mInputPhoneNum = mContentView.findViewById(R.id.login_et_input_phone)
        mInputPhoneNum!!.setOnClickListener(this)
        mInputPhoneNum!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                phoneNumber = cs.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        mInputCode = mContentView.findViewById(R.id.login_et_input_code)
        mInputCode!!.setOnClickListener(this)
        mGetCode = mContentView.findViewById(R.id.login_tv_get_code)
        mGetCode!!.setOnClickListener(this)
        mNext = mContentView.findViewById(R.id.login_btn_next)
        mNext!!.setOnClickListener(this)
        setDragEnable(true)
        // Registered so onStatusBarHeightChange can pad the content below the status bar.
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    override fun onShow() {
        super.onShow()
        ViewUtils.setStatusBarDarkMode(true, context as Activity)
        // A null listener leaves any earlier one in place.
        val listener = args!![0] as LoginResultListener?
        if (listener != null) {
            mListener = listener
        }
    }

    /**
     * Taps on the two input fields also arrive here but match no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v === mBack) {
            onBackPressed()
        } else if (v === mGetCode) {
            getVerificationCode()
        } else if (v === mNext) {
            toNext()
        }
    }

    private fun toNext() {
        // The checks run in order and stop at the first failure with a toast: empty number, bad
        // format, no code requested, then an empty code.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(context, R.string.print_phone_num, true)
            return
        }
        if (!isMobileNO(phoneNumber)) {
            ToastUtil.show(context, R.string.print_correct_phone_num, true)
            return
        }
        if (!isGetverificationCode) {
            ToastUtil.show(context, R.string.xian_get_verification_code, true)
            return
        }
        // Surrounding whitespace is trimmed, so a code of only spaces counts as empty.
        verificationCode = mInputCode!!.getText().toString().trim()
        if (TextUtils.isEmpty(verificationCode) || TextUtils.isEmpty(phoneNumber)) {
            ThreadManager.postInUI(object : Runnable {
                override fun run() {
                    ToastUtil.show(
                        getContext(),
                        R.string.input_verification_code,
                        true
                    )
                }
            })
            return
        }
        // Disabled until the login result arrives, so repeated taps send no more requests. Only
        // the failure path turns it back on, because success closes the window.
        mNext!!.isClickable = false
        AccountManager.login(phoneNumber, verificationCode!!,
            object : DataResultListener<UserInfo?> {
                override fun onResult(code: Int, msg: String?, result: UserInfo?) {
                    // Code 0 means success. Any other code counts as a failure, and msg is logged.
                    if (code == 0) {
                        ThreadManager.postInUI(object : Runnable {
                            override fun run() {
                                ToastUtil.show(
                                    getContext(),
                                    R.string.login_success,
                                    true
                                )
                                if (mListener != null) {
                                    mListener!!.onLoginSucceed()
                                }
                                // On success the listener is notified first, then the shared login
                                // flag is set, then the window closes.
                                AccountManager.loginSuccess = true
                                onBackPressed()
                            }
                        })
                    } else {
                        ThreadManager.postInUI(object : Runnable {
                            override fun run() {
                                if (mListener != null) {
                                    mListener!!.onLoginFail()
                                }
                                ToastUtil.show(
                                    getContext(),
                                    R.string.login_fail,
                                    true
                                )
                                mNext!!.isClickable = true
                            }
                        })
                        LogX.e(msg)
                    }
                }
            })
    }

    private fun getVerificationCode() {
        if (!isGetverificationCode) {
            // Set on every tap, even when the number below fails the check.
            isGetverificationCode = true
        }
        // Reads the field directly instead of relying on the watcher's copy.
        phoneNumber = mInputPhoneNum!!.getText().toString()
        if (isMobileNO(phoneNumber)) {
            // The countdown starts before the request goes out, so the button locks at once; a
            // failed send unlocks it below.
            startCodeTimer(mGetCode)
            SecDataManager.sendSmsCode(phoneNumber, object : DataResultListener<String?> {
                override fun onResult(code: Int, msg: String?, result: String?) {
                    if (code == 0) {
                        ThreadManager.postInUI(object : Runnable {
                            override fun run() {
                                mInputCode!!.requestFocus()
                                ToastUtil.show(getContext(), R.string.send_sms_ok, true)
                            }
                        })
                    } else {
                        ThreadManager.postInUI(object : Runnable {
                            override fun run() {
                                ToastUtil.show(getContext(), R.string.send_sms_fail, true)
                            }
                        })
                        // A failed send stops the countdown and gives the button back, so a code
                        // can be asked for again.
                        if (codeTimer != null) {
                            codeTimer!!.cancel()
                        }
                        ThreadManager.postInUI(Runnable { endCodeTimer(mGetCode) })
                        LogX.e(msg)
                    }
                }
            })
        } else {
            ToastUtil.show(context, R.string.print_correct_phone_num, true)
        }
    }

    private fun startCodeTimer(mCaptchaClickBtn: TextView?) {
        mCaptchaClickBtn!!.isClickable = false
        mCaptchaClickBtn.isEnabled = false
        if (codeTimer != null) {
            codeTimer!!.cancel()
        }
        codeTimer = object :
            CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows the whole seconds left by integer division: 59400 ms displays as "59s".
                mCaptchaClickBtn.text = "${(millisUntilFinished / 1000) }s"
            }

            override fun onFinish() {
                // When the countdown runs out, the button works again.
                endCodeTimer(mCaptchaClickBtn)
            }
        }
        codeTimer!!.start()
    }

    private fun endCodeTimer(mCaptchaClickBtn: TextView?) {
        mCaptchaClickBtn!!.isEnabled = true
        mCaptchaClickBtn.isClickable = true
        // After the first countdown, the label becomes the send-again text instead of its original
        // one.
        mCaptchaClickBtn.text = getContext().resources.getString(R.string.send_again)
    }

    /**
     * 验证手机是否有效
     */
    private fun isMobileNO(mobileNum: String?): Boolean {
        // A null or empty number is rejected before the regex runs.
        if (TextUtils.isEmpty(mobileNum)) {
            return false
        }
        // Accepts exactly 11 digits: a 1, then a second and third digit from the listed groups,
        // then any 8 digits. Example: 13812345678 matches through 13[0-9], while 15412345678 fails
        // because 15[^4] excludes 4.
        val pattern = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$")
        val matcher = pattern.matcher(mobileNum)
        return matcher.matches()
    }

    override fun onViewResume() {
        super.onViewResume()
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Top padding equals the status bar height, which keeps the content clear of the bar.
        mMain!!.setPadding(0, statusBarHeight, 0, 0)
    }

    override fun onBackPressed(): Boolean {
        // The keyboard is hidden before closing, while the focused view still has a window.
        hideKeyboard(context)
        close()
        return true
    }

    override fun onClose() {
        // The countdown ends with the window, on every path that closes it, so it no longer holds
        // or updates the closed view.
        if (codeTimer != null) {
            codeTimer!!.cancel()
        }
        super.onClose()
    }

    private fun hideKeyboard(context: Context) {
        // Acts only when the activity has a focused view, because the input method needs that
        // view's window token.
        if (activity.getCurrentFocus() != null) {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                activity.getCurrentFocus()!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    interface LoginResultListener {
        /**
         * 登录成功回调
         */
        fun onLoginSucceed()

        /**
         * 登录失败的回调
         */
        fun onLoginFail()
    }

    companion object {
        /**
         * The listener becomes the window's single argument and is read back in onShow when the
         * window appears.
         */
        fun show(context: Context, listener: LoginResultListener?) {
            ViewWindowManager.showViewWindow(context, LoginView(context, listener))
        }
    }
}
