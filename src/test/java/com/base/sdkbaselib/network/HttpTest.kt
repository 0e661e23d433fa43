/*
 * Robolectric tests that run Http's blocking and callback forms against a real HttpServer on a
 * loopback port, checking how replies map to Response codes. Before each test, setUp starts a
 * fresh server with body, empty and 404 contexts and initialises NetworkManager; tearDown stops it
 * afterwards. The third test adds its own contexts to check three things: a raw PUT keeps its
 * method, a refused reply's connection is reused, and a body shorter than its declared length
 * fails.
 */
package com.base.sdkbaselib.network

import android.app.Application
import com.base.sdkbaselib.network.consts.ERROR_REQUEST
import com.base.sdkbaselib.network.consts.SUCCESS
import com.base.sdkbaselib.network.consts.SUCCESS_EMPTY_DATA
import com.base.sdkbaselib.network.http.Http
import com.base.sdkbaselib.network.http.ResponseListener
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpTest {

    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back into base, so no fixed port
        // has to be free.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/body") { reply(it, 200, "hello") }
        server.createContext("/empty") { reply(it, 200, "") }
        server.createContext("/missing") { reply(it, 404, "gone") }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        NetworkManager.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun reply(exchange: com.sun.net.httpserver.HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        // A length of -1 tells HttpServer there is no body, so the empty reply sends none. Any
        // other value is the exact byte count.
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun async(path: String): Response {
        // The latch waits up to 10 seconds for the callback. If the callback never comes, result
        // stays null and !! fails the test.
        val latch = CountDownLatch(1)
        var result: Response? = null
        Http.get(base + path, null, object : ResponseListener {
            override fun onResponse(response: Response) {
                result = response
                latch.countDown()
            }
        })
        latch.await(10, TimeUnit.SECONDS)
        return result!!
    }

    @Test
    fun syncRepliesMapToCodes() {
        check(Http.get("$base/body", null), Http.get("$base/empty", null), Http.get("$base/missing", null))
    }

    @Test
    fun asyncRepliesMapToCodes() {
        check(async("/body"), async("/empty"), async("/missing"))
    }

    @Test
    fun rawPutStaysPutARefusedReplyFreesItsConnectionAndACutBodyIsAFailure() {
        val methods = ArrayList<String>()
        val ports = ArrayList<Int>()
        server.createContext("/put") {
            methods.add(it.requestMethod)
            reply(it, 200, "")
        }
        server.createContext("/refused") {
            ports.add(it.remoteAddress.port)
            reply(it, 404, "gone")
        }
        server.createContext("/cut") {
            // Declares 100 bytes but sends only the 9 of "cut short" before closing, so the client
            // sees the body end early.
            it.sendResponseHeaders(200, 100)
            it.responseBody.write("cut short".toByteArray())
            it.responseBody.flush()
            it.close()
        }
        Http.request("PUT", "$base/put", null, null, "text/plain", "a".toByteArray())
        assertEquals(listOf("PUT"), methods)

        // the connection of a refused reply goes back to the pool, and the next request takes it
        repeat(2) { Http.get("$base/refused", null) }
        // Each request's client-side port is recorded, and equal ports mean both requests went
        // over the same socket.
        assertEquals(ports[0], ports[1])

        // The truncated body must come back as ERROR_REQUEST, not as a success with partial data.
        assertEquals(ERROR_REQUEST, async("/cut").code)
    }

    private fun check(body: Response, empty: Response, missing: Response) {
        assertEquals(SUCCESS, body.code)
        assertEquals("hello", body.string())
        assertEquals(SUCCESS_EMPTY_DATA, empty.code)
        // A 200 with no body still counts as success, under its own SUCCESS_EMPTY_DATA code.
        assertEquals(true, empty.isSuccess())
        assertEquals(ERROR_REQUEST, missing.code)
        // originResponseCode keeps the raw HTTP status, 404, while code holds the mapped
        // ERROR_REQUEST.
        assertEquals(404, missing.originResponseCode)
        assertEquals(false, missing.isSuccess())
    }
}
