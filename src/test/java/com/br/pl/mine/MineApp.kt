package com.br.pl.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.base.sdkbaselib.network.http.def.DefaultHttp
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.usercenter.AccountManager
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app started from its launcher intent on the mine page, and the steps of the mine area's tests. */
object MineApp {

    /** Logged out, once the start's own requests (the auto-login's among them) have had their answers. */
    fun start(): Activity {
        quiet()
        AccountManager.logout()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(SecActivity::class.java, launch).setup().get()
        click(activity, R.id.bottom_menu_mine)
        return activity
    }

    /** Until no request has been in flight for a while. */
    fun quiet() {
        val dispatcher = DefaultHttp.mOkHttpClient.dispatcher()
        var still = 0
        waitFor {
            Thread.sleep(30)
            still = if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) still + 1 else 0
            still == 10
        }
    }

    /** Real time for the network, the main looper's time for the UI. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
        }
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true
}
