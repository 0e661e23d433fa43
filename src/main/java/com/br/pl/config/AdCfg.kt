package com.br.pl.config

import android.content.Context

/**
 * The ad settings from the remote config (ConfigManager). The ad SDK itself comes from the host
 * (MainConnector "getCTan").
 */
object AdCfg {
    @Volatile
    private var ready = false

    /**
     * The splash ad slot's code id; "" when the config gives none.
     */
    @Volatile
    var splashCode = ""
        private set

    /**
     * Called at start and again when the config is ready, on any thread.
     */
    fun initCAd(ctx: Context) {
        splashCode = ConfigManager.getCfg().optString("splashCode")
        ready = true
    }

    fun isReady(): Boolean = ready
}
