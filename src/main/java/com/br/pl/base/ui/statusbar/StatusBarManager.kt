package com.br.pl.base.ui.statusbar

import android.app.Activity
import android.os.Build
import java.lang.ref.WeakReference

/**
 * The status bar's height, which pages pad their top with, since CBaseActivity draws behind it.
 */
object StatusBarManager {

    var statusBarHeight = 0
        private set

    private val listeners = ArrayList<WeakReference<StatusBarHeightChangeListener>>()

    @JvmStatic
    fun init(activity: Activity) {
        var height = 0
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height = activity.resources.getDimensionPixelSize(id)
        }
        if (height != statusBarHeight) {
            statusBarHeight = height
            listeners.removeAll { it.get() == null }
            listeners.toList().forEach { it.get()?.onStatusBarHeightChange(height) }
        }
    }

    /**
     * The listener is called at once with the current height, then at each change. It is held
     * weakly.
     */
    fun registerStatusBarHeightChangeListener(listener: StatusBarHeightChangeListener) {
        listeners.add(WeakReference(listener))
        listener.onStatusBarHeightChange(statusBarHeight)
    }
}
