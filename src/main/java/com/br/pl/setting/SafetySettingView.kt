/*
 * Shows a full-screen security settings page where the user sets or changes a numeric password,
 * schedules its clearing, turns fingerprint unlock on or off and picks one of two security levels.
 * Stored state lives in SafetyManager, and the page reads it back on every resume, so edits made
 * in the password dialog or elsewhere show up when the page returns. Level choices and the
 * fingerprint switch are refused with a toast until a password exists. Clicks on all controls
 * arrive through one onClick and one onCheckedChanged. Status bar height changes are applied as
 * top padding.
 */
package com.br.pl.setting

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.ui.MenuItemCheckBox
import com.br.pl.ui.CHANGE_PASSWORD
import com.br.pl.ui.NumPassword
import com.br.pl.ui.SETTING_PASSWORD
import com.br.pl.usercenter.FingerprintManager
import com.br.pl.usercenter.SafetyManager
import com.br.pl.utils.ToastUtil
import com.suke.widget.SwitchButton

class SafetySettingView(context: Context, vararg args: Any)  : ViewWindow(context, *args), View.OnClickListener,
        StatusBarHeightChangeListener, SwitchButton.OnCheckedChangeListener {

    private lateinit var mMain: LinearLayout
    private lateinit var mBack: ImageView
    private lateinit var mPasswdBtn: View
    private lateinit var mFingerprint: RelativeLayout
    private lateinit var mFingerSwitch: SwitchButton
    private lateinit var mFaceId: RelativeLayout
    private lateinit var mClearPassword: RelativeLayout
    private lateinit var mLevel1Btn: MenuItemCheckBox
    private lateinit var mLevel2Btn: MenuItemCheckBox
    private lateinit var mList: ArrayList<ImageView>


    companion object {
        fun show(context: Context) {
            // Builds a new instance on each call and hands it to ViewWindowManager to display.
            ViewWindowManager.showViewWindow(context, SafetySettingView(context, ""))
        }

    }

    override fun onCreate() {
        super.onCreate()
        // Passing this as root attaches the layout to this view, and the returned view is this
        // same view, so lookups through view or through this reach the same children.
        val view = View.inflate(context, R.layout.safety_setting_view, this)
        initDate(view)

        // Registering here lets onStatusBarHeightChange pad the content from the first layout
        // onward.
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    override fun onViewResume() {
        super.onViewResume()
        // The clear-password row only makes sense once a password is stored, so it is hidden
        // otherwise.
        if(SafetyManager.isPasswdSetted()) {
            mClearPassword.visibility = View.VISIBLE
        } else {
            mClearPassword.visibility = View.GONE
        }
        refreshSafeLevelChkbox()
        updateFingerSwitchStatus()
    }

    /**
     * Caches every child view and routes all row and level clicks to onClick and switch changes to
     * onCheckedChanged; it must run before onViewResume, which reads these lateinit fields.
     */
    private fun initDate(view: View) {
        mMain = view.findViewById(R.id.safety_setting_ll_main)
        mBack = view.findViewById(R.id.safety_setting_iv_back)
        mBack.setOnClickListener(this)
        mFingerprint = view.findViewById(R.id.safety_setting_rl_fingerprint)
        mFingerprint.setOnClickListener(this)
        mFingerSwitch = findViewById(R.id.safety_setting_finger_switch_button)
        mPasswdBtn = findViewById(R.id.safety_setting_rl_to_password)
        mClearPassword = view.findViewById(R.id.ss_rl_clear_password)
        mClearPassword.setOnClickListener(this)
        mFaceId = view.findViewById(R.id.safety_setting_rl_face_id)
        mFaceId.setOnClickListener(this)
        mLevel1Btn = view.findViewById(R.id.sec_level_1)
        mLevel2Btn = view.findViewById(R.id.sec_level_2)
        mLevel1Btn.setOnClickListener(this)
        mLevel2Btn.setOnClickListener(this)
        mPasswdBtn.setOnClickListener(this)
        mFingerSwitch.setOnCheckedChangeListener(this)
        mLevel1Btn.setLabel(R.string.safety_setting_junior)
        mLevel1Btn.setLabel2("无需认证")
        mLevel2Btn.setLabel(R.string.safety_setting_intermediate)
        mLevel2Btn.setLabel2("打开应用需认证")

        mList = arrayListOf()
    }

    private fun updateFingerSwitchStatus() {
        // Only forces the switch on; when fingerprint is off, the switch keeps whatever state it
        // already has.
        if(true == SafetyManager.isPasswdSetted() && true == SafetyManager.isFingerSetted()) {
            // Without the effect the switch is set at once: its animation's end would fire the
            // listener and ask for the fingerprint again.
            mFingerSwitch.setEnableEffect(false)
            mFingerSwitch.setChecked(true)
            mFingerSwitch.setEnableEffect(true)
        }
    }

    /**
     * With a password, both level items are fully opaque and enabled; without one, they are dimmed
     * to half opacity, and onClick turns away their taps with a toast.
     */
    fun updateLevelUiStatus() {
        if(true == SafetyManager.isPasswdSetted()) {
            mLevel1Btn.setAlpha(1.0f)
            mLevel1Btn.setEnabled(true)
            mLevel2Btn.setAlpha(1.0f)
            mLevel2Btn.setEnabled(true)
        } else {
            mLevel1Btn.setAlpha(0.5f)
            mLevel2Btn.setAlpha(0.5f)
        }
    }

    /**
     * Each rejected enable posts setChecked(false) to run after this callback returns, and that
     * uncheck comes back here with isChecked false, which stores fingerprint as off.
     */
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        LogX.e(isChecked)
        if(true == isChecked) {
            if(false == SafetyManager.isPasswdSetted()) {
                ToastUtil.show(context, R.string.setting_password_tip)
                ThreadManager.postInUI(Runnable {
                    mFingerSwitch.setChecked(false)
                })
                return
            }
            // On a supported device the stored flag is set only after the fingerprint prompt
            // succeeds, so the switch can show on while SafetyManager still says off until the
            // result arrives.
            if(true == FingerprintManager.isSupportFinger(context)) {
                FingerprintManager.showFingerprintSetting(context, object : FingerprintManager.FingerprintAuthResultListener {
                    override fun onAuthResultSuccess() {
                        SafetyManager.setFinger(true)
                    }

                    override fun onAuthResultFail() {
                        ToastUtil.show(context, R.string.set_fingerprint_fail)
                        ThreadManager.postInUI(Runnable {
                            mFingerSwitch.setChecked(false)
                        })
                    }
                }, context.getString(R.string.verify_fingerprint_tip))
            } else {
                // The toast text comes from checkSupportFingerprint, which gives the reason
                // fingerprint is not available.
                ToastUtil.show(context, FingerprintManager.checkSupportFingerprint(context), true)
                ThreadManager.postInUI(Runnable {
                    mFingerSwitch.setChecked(false)
                })
            }
        } else {
            SafetyManager.setFinger(false)
        }
    }


    /**
     * Shows the image at index level - 1 and hides the rest; for example, level 2 with three
     * images makes only the second visible.
     */
    private fun showLevel(level: Int) {
        for(i in 1..mList.size) {
            if(i == level) {
                mList.get(i - 1).visibility = View.VISIBLE
            } else {
                mList.get(i - 1).visibility = View.GONE
            }
        }
    }

    private fun junior() {

    }
    /**
     * Clears both boxes first so that exactly one ends up checked. Any level other than
     * SEC_LEVEL_2 checks level 1, which covers an unset or unknown value. It then reapplies the
     * enabled state, since the password may have changed.
     */
    private fun refreshSafeLevelChkbox() {
        mLevel1Btn.checked = false
        mLevel2Btn.checked = false

        when(SafetyManager.getSecLevel()) {
            SafetyManager.SEC_LEVEL_1 -> {
                mLevel1Btn.checked = true
            }
            SafetyManager.SEC_LEVEL_2 -> {
                mLevel2Btn.checked = true
            }
            else -> {
                mLevel1Btn.checked = true
            }
        }
        updateLevelUiStatus()
    }

    override fun onClick(v: View) {
        // Matches views by reference against the cached fields.
        when {
            v == mBack -> {
                onBackPressed()
            }
            v == mClearPassword -> {
                clearPasswd()
            }
            v == mPasswdBtn -> {
                changePassword()
            }
            v == mFaceId -> {
                onClickFaceId()
            }
            v == mLevel1Btn -> {
                // Both level branches store the level only when a password exists, then redraw the
                // checkboxes from the stored value, not from the tapped view.
                if(false == SafetyManager.isPasswdSetted()) {
                    ToastUtil.show(context, R.string.setting_password_tip)
                    return
                }
                SafetyManager.setSecLevel(SafetyManager.SEC_LEVEL_1)
                refreshSafeLevelChkbox()
            }
            v == mLevel2Btn -> {
                if(false == SafetyManager.isPasswdSetted()) {
                    ToastUtil.show(context, R.string.setting_password_tip)
                    return
                }
                SafetyManager.setSecLevel(SafetyManager.SEC_LEVEL_2)
                refreshSafeLevelChkbox()
            }
        }
    }

    private fun clearPasswd() {
        // Confirming only records the current time through setClearPasswdTs; the password itself
        // is not touched here, and cancelling does nothing.
        ConfirmDialogView.show(context, null, "密码将在2小时后自动清空，在此期间解锁仍需要密码!", object : ConfirmDialogView.PopWindowResultListener {
            override fun onPopSure() {
                SafetyManager.setClearPasswdTs(System.currentTimeMillis())
            }

            override fun onPopCancel() {

            }
        })
    }

    private fun onClickFaceId() {
        ToastUtil.show(context, "点击人脸识别", true)
    }

    private fun changePassword() {
        // Setting mode when no password has been set yet, otherwise change mode
        var mode: Int
        if(false == SafetyManager.isPasswdSetted()) {
            mode = SETTING_PASSWORD
        } else {
            mode = CHANGE_PASSWORD
        }
        NumPassword.show(context, mode, object : NumPassword.PasswordProcessListener {
            // Redrawing after the password is saved brings the level items to full opacity and
            // re-enables them.
            override fun onPasswordFinishSetting() {
                refreshSafeLevelChkbox()
            }

            override fun passwordUnLockSuccess() {
            }

            override fun passwordUnLockfail() {
            }
        })
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Only the top padding changes, so the header stays below the status bar.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Closes the window and returns true to mark the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

}
