package com.br.pl.usercenter

import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager.AuthenticationCallback
import android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.assertExits
import com.br.pl.click
import com.br.pl.home.SecGuideView
import com.br.pl.idle
import com.br.pl.startApp
import com.br.pl.ui.NumPassword
import com.br.pl.ui.SETTING_PASSWORD
import com.suke.widget.SwitchButton
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.security.Security

/** Number password, security level, fingerprint, unlock on open and the clear timer, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SafetyTest : UsesTestApi() {

    companion object {
        @BeforeClass
        @JvmStatic
        fun device() {
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    private lateinit var activity: SecActivity
    private val app = RuntimeEnvironment.getApplication()
    private val sensor: ShadowFingerprintManager =
        Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager::class.java))

    @Before
    fun newProcess() {
        SafetyManager.isAuthVerifiedInCurrentProcess = false
        SafetyManager.mLatestVerifiedTs = -1L
    }

    private fun start() {
        activity = startApp()
        idle(1000)
    }

    private fun view(id: Int) = activity.findViewById<View>(id)

    private fun click(id: Int) = click(activity, id, 1000)

    private fun openSafety() {
        start()
        click(R.id.bottom_menu_mine)
        click(R.id.mine_rl_setting)
        click(R.id.setting_rl_to_safety_setting)
    }

    private fun keypadTitle() = (view(R.id.np_tv_title) as TextView?)?.text?.toString()

    private fun type(code: String) {
        val keys = view(R.id.np_gl_num_container) as ViewGroup
        for (c in code) {
            val key = (keys.getChildAt(if (c == '0') 10 else c - '1') as ViewGroup).getChildAt(0)
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        }
        idle(1000)
    }

    private fun fingerprintDevice(enrolled: Int) {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(enrolled)
    }

    @Test
    fun guideSetsPasswordAndLevelTwoUnlocksWithIt() {
        start()
        SecGuideView.show(activity)
        idle(1000)
        click(R.id.set_pass_btn)
        assertNull(view(R.id.set_pass_btn))
        click(R.id.sec_level_2)
        assertEquals(app.getString(R.string.setting_password_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(SafetyManager.SEC_LEVEL_1, SafetyManager.getSecLevel())

        click(R.id.safety_setting_rl_to_password)
        type("1234")
        assertEquals(app.getString(R.string.sure_password), keypadTitle())
        type("1235")
        assertEquals(app.getString(R.string.sure_password), keypadTitle())
        type("1234")
        assertNull(keypadTitle())
        assertEquals(app.getString(R.string.setting_password_success), ShadowToast.getTextOfLatestToast())
        click(R.id.sec_level_2)
        assertEquals(SafetyManager.SEC_LEVEL_2, SafetyManager.getSecLevel())

        activity.onBackPressed()
        idle(1000)
        assertEquals(app.getString(R.string.print_password), keypadTitle())
        type("1234")
        assertNull(keypadTitle())
        newProcess()
        assertFalse(SafetyManager.checkNeedAuth("home"))
    }

    @Test
    fun changedPasswordUnlocksAndTheOldOneDoesNot() {
        SafetyManager.setPasswd("1234")
        openSafety()
        click(R.id.sec_level_2)
        click(R.id.safety_setting_rl_to_password)
        assertEquals(app.getString(R.string.print_old_password), keypadTitle())
        type("1111")
        assertEquals(app.getString(R.string.print_old_password), keypadTitle())
        type("1234")
        type("5678")
        type("5678")
        assertNull(keypadTitle())
        assertEquals(app.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast())

        start()
        type("1234")
        assertEquals(app.getString(R.string.print_password), keypadTitle())
        type("5678")
        assertNull(keypadTitle())
    }

    @Test
    fun theKeypadShownWithoutAListenerSetsThePassword() {
        start()
        NumPassword.show(activity, SETTING_PASSWORD, null)
        idle(1000)
        type("2468")
        type("2468")
        assertNull(keypadTitle())
        assertEquals("2468", SafetyManager.getPasswd())
    }

    @Test
    fun levelTwoAsksOnOpenAndBackClosesTheApp() {
        SafetyManager.setPasswd("1234")
        SafetyManager.setSecLevel(SafetyManager.SEC_LEVEL_2)
        start()
        assertEquals(app.getString(R.string.print_password), keypadTitle())
        type("4321")
        assertEquals(app.getString(R.string.print_password), keypadTitle())
        assertExits { activity.onBackPressed() }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fingerSwitchKeepsARecognisedFingerAndRevertsOnARefusedOne() {
        SafetyManager.setPasswd("1234")
        fingerprintDevice(0)
        openSafety()
        val switch = view(R.id.safety_setting_finger_switch_button) as SwitchButton
        switch.toggle()
        idle(1000)
        assertEquals(app.getString(R.string.support_fingerprint_notice_4), ShadowToast.getTextOfLatestToast())
        assertFalse(switch.isChecked)

        sensor.setDefaultFingerprints(1)
        switch.toggle()
        idle(1000)
        sensor.authenticationSucceeds()
        idle(1000)
        assertTrue(SafetyManager.isFingerSetted())
        assertTrue(switch.isChecked)
        assertNull(view(R.id.tv_fingerprint_notice))

        switch.toggle()
        idle(1000)
        assertFalse(SafetyManager.isFingerSetted())
        switch.toggle()
        idle(1000)
        sensor.authenticationFails()
        assertEquals("指纹认证失败，请再试一次", (view(R.id.error_msg) as TextView).text.toString())
        click(R.id.cancel)
        assertEquals(app.getString(R.string.set_fingerprint_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(switch.isChecked)
        assertFalse(SafetyManager.isFingerSetted())
    }

    @Test
    fun aFingerKeptShowsOnWithoutAskingForItOnceAPasswordIsSetAgain() {
        // as after the clear timer, which clears the password alone
        SafetyManager.setFinger(true)
        fingerprintDevice(1)
        openSafety()
        click(R.id.safety_setting_rl_to_password)
        type("1234")
        type("1234")
        assertTrue((view(R.id.safety_setting_finger_switch_button) as SwitchButton).isChecked)
        assertNull(view(R.id.tv_fingerprint_notice))
        assertTrue(SafetyManager.isFingerSetted())
    }

    @Test
    fun fingerprintLockoutFailsTheUnlock() {
        SafetyManager.setPasswd("1234")
        SafetyManager.setFinger(true)
        SafetyManager.setSecLevel(SafetyManager.SEC_LEVEL_2)
        fingerprintDevice(1)
        start()
        assertEquals(app.getString(R.string.verify_fingerprint_tip), (view(R.id.tv_fingerprint_notice) as TextView).text.toString())
        val callback = ReflectionHelpers.getStaticField<AuthenticationCallback>(ShadowFingerprintManager::class.java, "pendingCallback")
        assertExits { callback.onAuthenticationError(FINGERPRINT_ERROR_LOCKOUT, "尝试次数过多") }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clearTimerClearsThePasswordAfterTwoHoursAndNotBefore() {
        SafetyManager.setPasswd("1234")
        openSafety()
        click(R.id.ss_rl_clear_password)
        click(R.id.ll_pop_sure)
        SafetyManager.checkClearPasswd()
        assertTrue(SafetyManager.isPasswdSetted())

        SafetyManager.setClearPasswdTs(SafetyManager.getClearPassTs() - 2 * 60 * 60 * 1000L)
        SafetyManager.checkClearPasswd()
        assertFalse(SafetyManager.isPasswdSetted())
    }
}
