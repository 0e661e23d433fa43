/*
 * Shows a full-screen four-digit PIN pad as a ViewWindow, in one of three modes chosen by a flag:
 * setting a new PIN, changing it after the old one is checked, or unlocking. show passes the flag
 * and an optional listener as window args, and onShow reads them back and sets the title. Each key
 * press appends a digit to mPassWord and fills the dot at the same index in mResultIvList. At the
 * fourth digit a check is posted and dispatched on mFlag, which reads or stores the PIN through
 * SafetyManager. A wrong entry vibrates and shakes the dot row, then clears the entry when the
 * animation ends.
 */
package com.br.pl.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.usercenter.SafetyManager
import com.br.pl.utils.ToastUtil

/**
 * Mode for entering and then confirming a new PIN; CHANGE_PASSWORD also switches to it once the
 * old PIN matches.
 */
const val SETTING_PASSWORD = 1

/**
 * Mode where the stored PIN must be entered before a new one can be set.
 */
const val CHANGE_PASSWORD = 0

/**
 * Mode where a matching PIN reports success to the listener and closes the window.
 */
const val NUM_UNLOCK = 2

/**
 * The varargs are kept as args; onShow reads args[0] as the mode and args[1] as the listener, in
 * the order show passes them.
 */
class NumPassword(context: Context, vararg args: Any?) : ViewWindow(context, *args),
    View.OnClickListener, StatusBarHeightChangeListener {


    /**
     * passwordUnLockSuccess fires on a match in unlock mode, passwordUnLockfail on back press in
     * unlock mode, and onPasswordFinishSetting after a new PIN is stored.
     */
    interface PasswordProcessListener {

        fun onPasswordFinishSetting()

        fun passwordUnLockSuccess()
        fun passwordUnLockfail()

    }

    interface InputListener {
        fun inputFinish(result: String)
    }

    private lateinit var mVibrator: Vibrator
    /**
     * Padding inside each key cell, set in dp by initDate and converted to px.
     */
    private var mPaddingTopBottom: Int = 0
    private var mPaddingLeftRight: Int = 0

    private lateinit var mResultContainer: LinearLayout

    private lateinit var mNumContainer: GridLayout

    private lateinit var mMain: LinearLayout

    private var mInputListener: InputListener? = null

    internal var mUnLockListener: PasswordProcessListener? = null

    private var mNumRadius: Int = 0

    private var mResultIvRadius: Int = 0

    /**
     * Digits entered so far, never more than four; its length is also the index of the next dot to
     * fill.
     */
    internal lateinit var mPassWord: StringBuilder

    private lateinit var mTitle: TextView

    /**
     * Current mode, first set in onShow; it changes from CHANGE_PASSWORD to SETTING_PASSWORD after
     * the old PIN is verified.
     */
    internal var mFlag: Int? = 0

    /**
     * Set only when setting mode was reached through a change, so the success toast uses the
     * change wording.
     */
    internal var isChangePassword = false

    // The first entry of a new password, kept until the second one confirms it.
    private var mNewPassword = ""

    internal lateinit var mResultIvList: ArrayList<ImageView>

    companion object {
        // The window is built with flag and listener as its args, which onShow reads back.
        fun show(context: Context, flag: Int, passwordUnLockListener: PasswordProcessListener?) {
            ViewWindowManager.showViewWindow(context, NumPassword(context, flag, passwordUnLockListener))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The layout has to be inflated before initDate looks up its views, and initDate must run
        // before initView uses the sizes and lists it creates.
        val view = View.inflate(context, R.layout.num_lock_view, this)
        initDate(view)
        initView(view)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    private fun initDate(view: View?) {
        mMain = view!!.findViewById(R.id.num_password_ll_main)
        mNumContainer = view!!.findViewById(R.id.np_gl_num_container)
        mResultContainer = view!!.findViewById(R.id.np_input_result_container)
        mTitle = view!!.findViewById(R.id.np_tv_title)
        // Key image size, for example 66 dp at density 2.0 gives 132 px.
        mNumRadius = dip2px(context, 66.0f)
        mPaddingLeftRight = dip2px(context, 21.0f)
        mPaddingTopBottom = dip2px(context, 10.0f)
        mPassWord = StringBuilder()
        mResultIvList = arrayListOf()
        mResultIvRadius = dip2px(context, 20.0f)
        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(view: View?) {

        //初始化输入结果容器的每一位
        for (i in 0..3) {
            val ivResult = ImageView(context)
            ivResult.setImageResource(R.drawable.point)
            mResultIvList.add(ivResult)

            val layoutParams = LinearLayout.LayoutParams(mResultIvRadius, mResultIvRadius)
            layoutParams.leftMargin = dip2px(context, 15.0f)
            layoutParams.rightMargin = dip2px(context, 15.0f)
            ivResult.setPadding(dip2px(context, 2.0f), dip2px(context, 2.0f), dip2px(context, 2.0f), dip2px(context, 2.0f))
            ivResult.layoutParams = layoutParams
            mResultContainer.addView(ivResult)
        }

        //九宫格数字
        val numArray = arrayOf(
            R.drawable.num1,
            R.drawable.num2,
            R.drawable.num3,
            R.drawable.num4,
            R.drawable.num5,
            R.drawable.num6,
            R.drawable.num7,
            R.drawable.num8,
            R.drawable.num9,
            R.drawable.num0,
            R.drawable.num0
        )
        mNumContainer.columnCount = 3
        // The key index i runs from 1 to 11 and picks image numArray[i - 1]; cells 1 to 9 enter
        // digit i, cell 11 enters 0, and cell 10 is hidden below.
        for (i in 1..11) {
            val rlNumItem = RelativeLayout(context)
            rlNumItem.setPadding(mPaddingLeftRight, mPaddingTopBottom, mPaddingLeftRight, mPaddingTopBottom)
            //设置每个item的摆放与选中按下的图片
            val layoutParams = RelativeLayout.LayoutParams(mNumRadius, mNumRadius)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            val ivNum = ImageView(context)
            ivNum.setImageResource(numArray[i - 1])
            ivNum.layoutParams = layoutParams

            // The digit is taken on ACTION_DOWN and the normal image comes back on ACTION_UP;
            // returning true consumes the event so the rest of the gesture keeps arriving here.
            ivNum.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            actionDown()
                        }
                        MotionEvent.ACTION_UP -> {
                            ivNum.setImageResource(numArray[i - 1])
                        }
                    }
                    return true
                }

                private fun actionDown() {
                    ivNum.setImageResource(R.drawable.number_selected)

                    // Once four digits are in, further presses only change the key image until
                    // resetResult clears the entry.
                    if (mPassWord.length < 4) {
                        if (i == 11) {
                            mPassWord.append(0)
                        } else {
                            mPassWord.append(i)
                        }
                        // For example, after the third digit the length is 3, so dot 2 is filled.
                        mResultIvList[mPassWord.length - 1].setImageResource(R.drawable.point_selected)
                        if (mPassWord.length == 4) {

                            // The 100 ms delay lets the fourth dot be drawn before the check runs
                            // and may clear it.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    inputFinish()
                                }
                            }, 100)
                        }
                    }
                }

                fun inputFinish() {
                    // A null or unknown mode does nothing and leaves the four digits in place.
                    when (mFlag) {
                        SETTING_PASSWORD -> toSettingWord()
                        CHANGE_PASSWORD -> toChangeWord()
                        NUM_UNLOCK -> toUnlock()
                    }
                }

                private fun toChangeWord() {
                    // On a match the pad clears and switches to setting mode, so the next entries
                    // go through the two-step flow in toSettingWord.
                    val passwd = SafetyManager.getPasswd()
                    if (mPassWord.toString() == passwd) {
                        mTitle.text = context.resources.getString(R.string.print_new_password)
                        resetResult()
                        mFlag = SETTING_PASSWORD
                        isChangePassword = true
                    } else {
                        showErrorStatus()
                    }
                }

                private fun toUnlock() {
                    // On success the listener is told before the window closes; on a mismatch the
                    // entry is cleared after the shake.
                    if (SafetyManager.getPasswd() == mPassWord.toString()) {
                        mUnLockListener?.passwordUnLockSuccess()
                        close()
                    } else {
                        showErrorStatus()
                    }
                }

                // The first entry is held and a confirmation is asked for; the next entry must
                // equal it, and only then is it stored, in place of any old password.
                private fun toSettingWord() {
                    // An empty mNewPassword means this is the first entry; after a failed
                    // confirmation it is kept, so the user retries only the confirmation.
                    val passwd = mNewPassword
                    if (TextUtils.isEmpty(passwd)) {
                        mNewPassword = mPassWord.toString()
                        resetResult()
                        surePasswordTitle()
                    } else {
                        if (passwd == mPassWord.toString()) {
                            if (isChangePassword) {
                                ToastUtil.show(context, context.resources.getString(R.string.change_password_success), true)
                            } else {
                                ToastUtil.show(context, context.resources.getString(R.string.setting_password_success), true)
                            }
                            SafetyManager.setPasswd(passwd)
                            if (null != mUnLockListener) {
                                mUnLockListener!!.onPasswordFinishSetting()
                            }
                            close()
                        } else {
                            showErrorStatus()
                            resetResult()
                        }
                    }
                }
            })
            rlNumItem.addView(ivNum)

            mNumContainer.addView(rlNumItem)
            // Cell 10 is kept in the grid but hidden.
            if (i == 10) {
                rlNumItem.visibility = View.GONE
            }
        }
    }

    override fun onShow() {
        super.onShow()
        // args[1] is the PasswordProcessListener, or null when show was given none.
        mFlag = args[0] as Int
        mUnLockListener = args[1] as PasswordProcessListener?
        when (mFlag) {
            SETTING_PASSWORD -> showSettingPasswordTitle()
            CHANGE_PASSWORD -> showOldPwTitle()
            NUM_UNLOCK -> showPrintTitle()
        }
    }

    private fun showOldPwTitle() {
        mTitle.text = context.resources.getString(R.string.print_old_password)
    }

    private fun showSettingPasswordTitle() {
        mTitle.text = context.resources.getString(R.string.setting_password)
    }

    internal fun surePasswordTitle() {
        mTitle.text = context.resources.getString(R.string.sure_password)
    }

    private fun showPrintTitle() {
        mTitle.text = context.resources.getString(R.string.print_password)
    }

    override fun onClick(v: View?) {

    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // The top padding equals the status bar height, so the content starts below it.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * 错误时候状态
     */
    fun showErrorStatus() {
        // The pattern is a 100 ms wait, 100 ms buzz, 100 ms wait, 100 ms buzz; -1 means it does
        // not repeat.
        mVibrator.vibrate(longArrayOf(100, 100, 100, 100), -1)
        val animatorList = arrayListOf<Animator>()

        // Over 400 ms the dot row moves between -50 and 50 px and ends back at 0.
        val objectAnimator = ObjectAnimator.ofFloat(mResultContainer, "translationX", -50f, 50f, -50f, 0f)
        objectAnimator.duration = 400
        animatorList.add(objectAnimator)

        val set = AnimatorSet()
        set.playTogether(animatorList)
        set.start()

        // The entry is cleared only when the shake ends, so the user sees the full four dots while
        // it shakes.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                resetResult()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })

    }

    /**
     * Clears the last dot before removing its digit, because the dot index comes from the length
     * before deletion; an empty entry is left as it is.
     */
    private fun deleteNum() {
        if (mPassWord.length == 0) {
            return
        }
        mResultIvList[mPassWord.length - 1].setImageResource(R.drawable.point)
        mPassWord.deleteCharAt(mPassWord.length - 1)
    }

    fun resetResult() {
        val size = mResultIvList.size
        for (i in 0 until size) {
            mResultIvList[i].setImageResource(R.drawable.point)
        }
        // Removing indices 0 to 4 clears the whole entry, since its length never goes above four
        // and StringBuilder.delete stops at the end.
        mPassWord.delete(0, 4)
    }

    private fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 21 dp at density
        // 1.5 gives 31.5 + 0.5 = 32.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun setInputListener(mInputListener: InputListener) {
        this.mInputListener = mInputListener
    }

    /**
     * In unlock mode back only reports failure and leaves the window open; in the other modes it
     * closes the window. Both cases return true, so the press is consumed.
     */
    override fun onBackPressed(): Boolean {
        return if (mFlag == NUM_UNLOCK) {
            mUnLockListener?.passwordUnLockfail()
            true
        } else {
            close()
            true
        }
    }

}
