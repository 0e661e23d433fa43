/*
 * These tests cover SMS login against TestApi.server, which records each sent message as a pair of
 * phone and code. A test types a phone, asks for a code, reads the code back from that record, and
 * submits it. The checks cover the mine page, the user kept in usercenter storage and the token
 * kept under "t" in the tttk preferences. Other tests cover input errors and their toasts, the
 * resend countdown, logging out, and a start-up where the server refuses a kept token.
 */
package com.br.pl.mine

import android.app.Activity
import android.content.Context
import android.view.View
import com.br.pl.R
import com.br.pl.TestApi
import com.br.pl.UsesTestApi
import com.br.pl.base.storage.StorageHelper
import com.br.pl.click
import com.br.pl.data.model.UserInfo
import com.br.pl.data.network.SecHttp
import com.br.pl.idle
import com.br.pl.shown
import com.br.pl.startLoggedOutOnMinePage
import com.br.pl.text
import com.br.pl.type
import com.br.pl.usercenter.AccountManager
import com.br.pl.waitFor
import com.br.pl.waitForNoRequests
import com.br.pl.withTheApiOutOfReach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : UsesTestApi() {

    /**
     * The kept token, or "" when none is kept.
     */
    private fun tokenKept() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("tttk", Context.MODE_PRIVATE).getString("t", "")!!

    /** On the login window: asks for a code and returns the one the stand-in sent for this request, not an earlier test's. */
    private fun requestCode(activity: Activity, phone: String): String {
        // Counts the messages sent so far, so the wait below only looks at messages sent after
        // this request.
        val earlier = TestApi.server.sentSms.size
        type(activity, R.id.login_et_input_phone, phone)
        click(activity, R.id.login_tv_get_code)
        waitFor { TestApi.server.sentSms.drop(earlier).any { it[0] == phone } }
        // it[0] is the phone and it[1] the code. The last match is taken because one phone may get
        // several codes.
        return TestApi.server.sentSms.last { it[0] == phone }[1]
    }

    private fun logIn(activity: Activity, phone: String) {
        click(activity, R.id.mine_profile)
        type(activity, R.id.login_et_input_code, requestCode(activity, phone))
        click(activity, R.id.login_btn_next)
        // Login is complete once the mine page shows the phone number.
        waitFor { text(activity, R.id.mine_tv_phone_number) == phone }
    }

    @Test
    fun loggedOutTheMinePageOffersLogin() {
        val activity = startLoggedOutOnMinePage()
        assertEquals("点击登录", text(activity, R.id.mine_tv_phone_number))
        assertFalse(shown(activity, R.id.mine_ll_quit))
        click(activity, R.id.mine_profile)
        assertTrue(shown(activity, R.id.login_et_input_phone))
    }

    @Test
    fun theCodeSentLogsInAndTheMinePageShowsTheUser() {
        val activity = startLoggedOutOnMinePage()
        logIn(activity, "13800138000")
        assertEquals("13800138000", AccountManager.getUserInfo()!!.phone)
        assertTrue(shown(activity, R.id.mine_ll_quit))
        assertFalse(shown(activity, R.id.login_et_input_phone))
        assertTrue(StorageHelper.getString("usercenter", "userInfo").contains("13800138000"))
        // The kept token has three dot-separated parts.
        assertEquals(3, tokenKept().split(".").size)
    }

    @Test
    fun badEntriesAndAWrongCodeGetTheirMessageAndNoLogin() {
        val activity = startLoggedOutOnMinePage()
        click(activity, R.id.mine_profile)
        // Taps Next and waits for the toast with the given message.
        fun next(message: Int) {
            click(activity, R.id.login_btn_next)
            waitFor { ShadowToast.showedToast(activity.getString(message)) }
        }
        // The checks run in order: no phone, a 10-digit phone, then a valid phone before any code
        // was asked for.
        next(R.string.print_phone_num)
        type(activity, R.id.login_et_input_phone, "1370013700")
        next(R.string.print_correct_phone_num)
        type(activity, R.id.login_et_input_phone, "13700137000")
        next(R.string.xian_get_verification_code)
        val code = requestCode(activity, "13700137000")
        // After a code is sent, the button shows a countdown of digits followed by "s".
        assertTrue(text(activity, R.id.login_tv_get_code).matches(Regex("\\d+s")))
        next(R.string.input_verification_code)
        // Picks a code different from the one sent, so the login must fail.
        type(activity, R.id.login_et_input_code, if (code == "000000") "111111" else "000000")
        next(R.string.login_fail)
        assertFalse(AccountManager.isLogin())
        assertEquals("", tokenKept())
        // After 61 seconds the countdown has ended and the button offers to send again.
        idle(61000)
        assertEquals(activity.getString(R.string.send_again), text(activity, R.id.login_tv_get_code))
    }

    @Test
    fun aCodeThatFailsToSendCanBeAskedForAgain() {
        val activity = startLoggedOutOnMinePage()
        click(activity, R.id.mine_profile)
        type(activity, R.id.login_et_input_phone, "13700137000")
        withTheApiOutOfReach {
            click(activity, R.id.login_tv_get_code)
            // When sending fails, the button goes straight back to offering a resend, and it is
            // still enabled.
            waitFor { text(activity, R.id.login_tv_get_code) == activity.getString(R.string.send_again) }
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.send_sms_fail)))
        assertTrue(activity.findViewById<View>(R.id.login_tv_get_code).isEnabled)
    }

    @Test
    fun logOutClearsTheUserAndTheToken() {
        val activity = startLoggedOutOnMinePage()
        logIn(activity, "13900139000")
        click(activity, R.id.mine_ll_quit)
        assertFalse(AccountManager.isLogin())
        assertEquals("", tokenKept())
        assertEquals("", StorageHelper.getString("usercenter", "userInfo"))
        assertEquals("点击登录", text(activity, R.id.mine_tv_phone_number))
        assertFalse(shown(activity, R.id.mine_ll_quit))
    }

    @Test
    fun atStartAKeptUserWhoseTokenTheServerRefusesIsLoggedOut() {
        val app = RuntimeEnvironment.getApplication()
        waitForNoRequests()
        // Keeps a user with id "5" and a token, as an earlier session would have left them.
        StorageHelper.putString("usercenter", "userInfo", UserInfo("5").apply { phone = "13600136000" }.toJSON().toString())
        app.getSharedPreferences("tttk", Context.MODE_PRIVATE).edit()
            .putString("t", "eyJhbGciOiJIUzI1NiJ9.eyJleHAiOjk5OTk5OTk5OTksIm4iOiJ-fiJ9.c2lnbg").commit()
        // as PApp.onCreate does
        SecHttp.restoreToken()
        AccountManager.autoLogin(app)
        // Logged in at first from the kept data. The server's refusal of the token later logs the
        // user out, shows the timeout toast and clears the kept user.
        assertTrue(AccountManager.isLogin())
        waitFor { !AccountManager.isLogin() }
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.login_status_timout) }
        assertEquals("", StorageHelper.getString("usercenter", "userInfo"))
    }

    @Test
    fun aTokenIsKeptThoughItsPayloadNeedsBase64Url() {
        val token = "eyJhbGciOiJIUzI1NiJ9.eyJleHAiOjk5OTk5OTk5OTksIm4iOiJ-fiJ9.c2lnbg"
        waitForNoRequests()
        // Clearing first makes sure the kept value comes from this save. It must be the same
        // token, character for character.
        SecHttp.clearToken()
        SecHttp.saveToken(token)
        assertEquals(token, tokenKept())
    }
}
