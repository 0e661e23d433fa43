package com.base.sdkbaselib.network.dns

interface IDnsParser {

    fun addCache(host: String, ip: String)

    fun removeCache(host: String)

    /**
     * The cached IP of a domain; a blank result means none, and the system DNS is asked.
     */
    fun lookup(domain: String): String
}
