/*
 * Keeps a process-wide, thread-safe map of hot hosts the user has clicked, with each host's latest
 * click time.
 */
package com.br.pl.explore

import java.util.concurrent.ConcurrentHashMap

/**
 * 用户点击历史记录
 * key=host
 * value=时间戳
 * */
object ExploreActions {


    private val clickedHotDomains = ConcurrentHashMap<String, Long>()
    fun isHostInClickedHotDomain(host: String) : Boolean {
        // Only whether the host is present matters here; the stored time is not read.
        return clickedHotDomains.containsKey(host)
    }

    fun addClickedHotDomain(host: String) {
        clickedHotDomains[host] = System.currentTimeMillis()
    }
}
