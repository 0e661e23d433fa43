/*
 * Exercises the app's HTTP layer against real local servers: the shared test API server and, in
 * some tests, a JDK HttpServer that the app reaches through its proxy settings. await turns a
 * DataResultListener callback into a blocking pair of code and data. params splits a raw query,
 * and sign recomputes the expected signature for comparison with the one sent. The tests cover
 * common params with the bearer token, stored config, SMS login, a cut-short suggestion answer and
 * bookmark URLs.
 */
package com.br.pl.data.network

import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.http.ResponseListener
import com.br.pl.TestApi
import com.br.pl.UsesTestApi
import com.br.pl.base.storage.StorageHelper
import com.br.pl.config.ConfigManager
import com.br.pl.data.DataResultListener
import com.br.pl.data.SecDataManager
import com.br.pl.data.model.UserInfo
import com.br.pl.usercenter.AccountManager
import com.br.pl.waitFor
import com.br.pl.waitForNoRequests
import com.br.pl.withTheProxyAt
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SecApiTest : UsesTestApi() {

    /**
     * The result starts at Int.MIN_VALUE and null, and the latch waits at most ten seconds before
     * the assertion fails.
     */
    private fun <T> await(call: (DataResultListener<T>) -> Unit): Pair<Int, T?> {
        val latch = CountDownLatch(1)
        var result: Pair<Int, T?> = Pair(Int.MIN_VALUE, null)
        call(DataResultListener { code, _, data -> result = Pair(code, data); latch.countDown() })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result
    }

    /**
     * Values stay raw and URL-encoded; a param without = maps to an empty string, and a repeated
     * key keeps its last value.
     */
    private fun params(query: String) = query.split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }

    /** The sign of a query's [params] as they arrived: md5 of every other param, sorted by key, and the salt. */
    private fun sign(params: Map<String, String>): String {
        // For example, cmd=x and a=1 sort to "a1cmdx", and the salt is appended before hashing.
        val text = params.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("") { it.key + it.value } + SecApi.getSalt()
        // Each byte becomes two lowercase hex digits, which gives 32 characters.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Runs [action] with the app's proxy pointed at a server that answers every request with [answer]; it is given the raw queries received. */
    private fun throughServer(answer: String, action: (List<String>) -> Unit) {
        val queries = Collections.synchronizedList(ArrayList<String>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") {
            // The query is recorded before the answer goes out, so it is in the list by the time
            // the app's callback runs.
            queries.add(it.requestURI.rawQuery)
            val body = answer.toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.write(body)
            it.close()
        }
        server.start()
        try {
            // Stopping in finally frees the port even when an assertion inside action fails.
            withTheProxyAt(server.address.port) { action(queries) }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun signedGetCarriesCommonParamsSignAndBearerToken() {
        // the start's auto-login, with a token an earlier test left in memory, answers first: its token would replace this one
        waitForNoRequests()
        var query = ""
        var auth = ""
        val capture = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        capture.createContext("/") {
            query = it.requestURI.rawQuery
            auth = it.requestHeaders.getFirst("Authorization")
            // A length of -1 sends the headers with no body.
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        capture.start()
        try {
            // payload {"exp":9999999999}: its expiry lies far ahead
            val token = "eyJhbGciOiJIUzI1NiJ9.eyJleHAiOjk5OTk5OTk5OTl9.c2ln"
            // The token is cleared in finally so that later tests do not send it.
            SecHttp.saveToken(token)
            val latch = CountDownLatch(1)
            SecHttp.get("http://127.0.0.1:${capture.address.port}/jsonApi?cmd=getNav", null, object : ResponseListener {
                override fun onResponse(response: Response) = latch.countDown()
            })
            assertTrue(latch.await(10, TimeUnit.SECONDS))

            val params = params(query)
            for (key in listOf("cmd", "vc", "vn", "pvc", "pvn", "ch", "devtype", "mid", "apv", "adxid", "av", "rnd", "timestamp")) {
                // The key is used as the message, so a failure names the missing param.
                assertTrue(key, params.containsKey(key))
            }
            assertEquals("android", params["devtype"])
            // The sign is checked over every param as received, including rnd and timestamp.
            assertEquals(sign(params), params["sign"])
            assertEquals("Bearer $token", auth)
        } finally {
            capture.stop(0)
            SecHttp.clearToken()
        }
    }

    @Test
    fun configFromTheServerIsStoredAndReadyListenersAreTold() {
        val told = AtomicBoolean()
        ConfigManager.addReadyListener(object : ConfigManager.ConfigReadyListener {
            override fun onReady() = told.set(true)
        })
        // PApp's start asked the server for the config
        waitFor { StorageHelper.getString("cfg", "basecfg").isNotEmpty() }
        val stored = JSONObject(StorageHelper.getString("cfg", "basecfg"))
        assertEquals("http://api.example/files/sec-browser.apk", stored.getString("latestUrl"))
        assertEquals(32, stored.getString("latestMd5").length)
        assertEquals(stored.getString("latestUrl"), ConfigManager.getCfg().getString("latestUrl"))
        assertTrue(told.get())
    }

    @Test
    fun loginWithTheIssuedCodeOnlyLogsIn() {
        // the start's auto-login, with a token an earlier test left in memory, answers first
        waitForNoRequests()
        AccountManager.logout()
        val phone = "13800138000"
        await<String?> { SecDataManager.sendSmsCode(phone, it) }
        // sentSms holds phone and code pairs, and the last pair for this phone holds the code just
        // issued.
        val issued = TestApi.server.sentSms.last { it[0] == phone }[1]

        // The wrong code is any six digits that differ from the issued one.
        val wrong = await<UserInfo?> { AccountManager.login(phone, if (issued == "000000") "111111" else "000000", it) }
        // the server's own code for a wrong code
        assertEquals(2, wrong.first)
        assertFalse(AccountManager.isLogin())

        val right = await<UserInfo?> { AccountManager.login(phone, issued, it) }
        assertEquals(0, right.first)
        assertTrue(AccountManager.isLogin())
        assertEquals(phone, AccountManager.getUserInfo()!!.phone)
        AccountManager.logout()
    }

    @Test
    fun aSuggestionAnswerCutShortStillAnswers() {
        // The truncated JSONP body must still reach the listener, with code -1.
        throughServer("cb(") {
            assertEquals(-1, await<JSONObject> { SecDataManager.getSearchSug("we", it) }.first)
        }
    }

    @Test
    fun bookmarkRequestsCarryTheWholePageAddressUnderTheirSign() {
        // long enough to fill more than one line of base64, which it fills without padding
        val page = "http://m.example.com/news/2024/05/a-long-article-about-the-weather-this-weekend.html?tab=home"
        throughServer("{\"code\":0,\"msg\":\"ok\",\"data\":\"1\"}") { queries ->
            await<String> { SecDataManager.checkBookmarkStatus(page, it) }
            await<String> { SecDataManager.addBookmarkItem(page, "Weather", it) }
            await<String> { SecDataManager.deleteBookmarkItem(page, it) }
            // There is one request per call, each carrying the page under url.
            assertEquals(3, queries.size)
            for (query in queries.map { params(it) }) {
                // url is base64 in the URL-safe alphabet and then URL-encoded; both layers are
                // undone before the comparison.
                assertEquals(page, String(Base64.getUrlDecoder().decode(URLDecoder.decode(query["url"], "UTF-8"))))
                assertEquals(sign(query), query["sign"])
            }
        }
    }
}
