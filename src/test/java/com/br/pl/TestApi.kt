package com.br.pl

import apistub.ApiServer
import java.nio.file.Paths

/**
 * The API stand-in, started once for the tests of a sandbox and reached by the app as its HTTP
 * proxy, as a run of the app reaches it.
 */
object TestApi {
    val server: ApiServer by lazy {
        ApiServer.start(0, Paths.get("stubs/server/data")).also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port().toString())
        }
    }
}
