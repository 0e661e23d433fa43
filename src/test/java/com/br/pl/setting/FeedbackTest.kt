package com.br.pl.setting

import com.br.pl.R
import com.br.pl.TestApi
import com.br.pl.UsesTestApi
import com.br.pl.click
import com.br.pl.shown
import com.br.pl.startLoggedOutOnMinePage
import com.br.pl.text
import com.br.pl.type
import com.br.pl.waitFor
import com.br.pl.withTheApiOutOfReach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest : UsesTestApi() {

    @Test
    fun feedbackFromTheSettingsReachesTheServer() {
        val activity = startLoggedOutOnMinePage()
        click(activity, R.id.mine_rl_setting)
        click(activity, R.id.setting_rl_to_feedback)
        click(activity, R.id.feedback_tv_send)
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast())
        type(activity, R.id.feedback_et_content, "网页打不开")
        assertEquals("5", text(activity, R.id.feedback_tv_input_count))
        type(activity, R.id.feedback_et_address, "13800138000")
        click(activity, R.id.feedback_tv_send)
        waitFor { !shown(activity, R.id.feedback_ll_main) }
        assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("网页打不开", "13800138000"), TestApi.server.feedback.last().toList())
    }

    @Test
    fun feedbackThatFailsToSendIsKeptAndTheUserTold() {
        val activity = startLoggedOutOnMinePage()
        click(activity, R.id.mine_rl_setting)
        click(activity, R.id.setting_rl_to_feedback)
        type(activity, R.id.feedback_et_content, "网页打不开")
        withTheApiOutOfReach {
            click(activity, R.id.feedback_tv_send)
            waitFor { ShadowToast.getTextOfLatestToast() == "提交失败,请稍后重试" }
        }
        assertTrue(shown(activity, R.id.feedback_ll_main))
        assertEquals("网页打不开", text(activity, R.id.feedback_et_content))
    }
}
