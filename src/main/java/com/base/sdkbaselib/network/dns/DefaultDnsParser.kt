/*
 * Answers host lookups only from an in-memory map filled through addCache; nothing is resolved
 * over the network. A concurrent map lets threads add, remove and look up at the same time.
 */
package com.base.sdkbaselib.network.dns

import java.util.concurrent.ConcurrentHashMap

object DefaultDnsParser : IDnsParser {

    var dnsCache = ConcurrentHashMap<String, String>()

    override fun addCache(host: String, ip: String) {
        dnsCache[host] = ip
    }

    override fun removeCache(host: String) {
        dnsCache.remove(host)
    }

    override fun lookup(domain: String): String {
        // A miss returns an empty string, not null.
        return dnsCache[domain] ?: ""
    }


    fun getIpByDomaininCache(fakeDomain: String): String? {
        // Unlike lookup, a miss here returns null.
        return if (dnsCache.containsKey(fakeDomain)) dnsCache[fakeDomain] else null
    }
}
