/*
 * Robolectric tests of the HTTP client against a MockWebServer. post builds a JSON request with
 * fixed parameters, sends it, and waits until the success callback fills data or the error
 * callback fills error. The tests then check what reached the server and which of the two fields
 * was filled. They cover a good reply, a failed result, an HTTP error, a dropped connection, and
 * the gateway client's empty and cut-off answers.
 */
package com.za

import android.os.Looper
import com.obvono.loan.network.NetworkClient
import com.za.network.http.ApiClient
import com.za.network.http.RequestBuilder
import com.za.network.http.RequestBuilderFactory
import com.za.network.http.Result
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    /**
     * The reply is parsed into these fields by their JSON names. isSuccess is true only for
     * resultCode "0", so {"resultCode":"2100"} goes to the error callback.
     */
    class Reply : Result() {
        var resultCode: String = ""
        var resultMsg: String = ""
        var name: String? = null
        override fun getCode() = resultCode
        override fun getMessage() = resultMsg
        override fun isSuccess() = resultCode == "0"
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which is shut
     * down afterwards.
     */
    private val server = MockWebServer()
    private var data: Reply? = null
    private var error: ApiClient.ApiError? = null

    @After
    fun stop() = server.shutdown()

    /**
     * The default request goes to the server's /gw with path /apiAction.do, and it arrives as
     * /gw/apiAction.do.
     */
    private fun post(request: RequestBuilder = RequestBuilderFactory().build()
        .setBaseUrl(server.url("/gw").toString()).setPath("/apiAction.do")) {
        request
            .addParam("id", "userAPI.query")
            .addParams(hashMapOf("param" to mapOf("phone" to "13800000000")))
            .setSuccessCallback(object : ApiClient.DataParser<Reply>() {
                override fun onData(data: Reply?, headers: ApiClient.ResponseHeaders) {
                    this@NetworkTest.data = data
                }
            })
            .setErrorCallback(object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                    this@NetworkTest.error = error
                }
            })
            .postJson()
        // The loop idles the main looper so that callbacks posted to it can run. It stops after 30
        // s with both fields still null, so the assertions fail instead of hanging. Because it
        // also stops as soon as either field is set, error must be reset to null before the next
        // post.
        val end = System.currentTimeMillis() + 30_000
        while (data == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun postsJsonAndParsesTheReply() {
        server.enqueue(MockResponse().setBody("""{"resultCode":"0","resultMsg":"ok","name":"Li"}"""))
        post()
        val request = server.takeRequest()
        assertEquals("/gw/apiAction.do", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("userAPI.query", body.getString("id"))
        assertEquals("13800000000", body.getJSONObject("param").getString("phone"))
        assertEquals("Li", data?.name)
        assertNull(error)
    }

    @Test
    fun failedResultAndTransportFailureBecomeErrors() {
        server.enqueue(MockResponse().setBody("""{"resultCode":"2100","resultMsg":"expired"}"""))
        post()
        // The reply's own code and message go into the error, and data stays null.
        assertEquals("2100", error?.code)
        assertEquals("expired", error?.message)
        assertNull(data)

        error = null
        // An HTTP 500 ends as code "-4", and a connection closed before any answer ends as "-3".
        server.enqueue(MockResponse().setResponseCode(500))
        post()
        assertEquals("-4", error?.code)

        error = null
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        post()
        assertEquals("-3", error?.code)
    }

    @Test
    fun gatewayAnswerEmptyOrCutOffIsAnErrorOfThatOneRequest() {
        // the app's gateway requests, with their interceptor, sent here
        RuntimeManager.environment.env = Environment.DEV
        // The environment is switched to DEV first because the URL override is only read outside
        // PRD, as RuntimeTest shows.
        RuntimeManager.environment.setUrl(server.url("/gateway").toString())
        server.enqueue(MockResponse())
        post(NetworkClient.getInstance())
        // an unreadable answer, not a network failure
        assertEquals("-2", error?.code)

        error = null
        // bizData holds the inner reply as a JSON string inside the outer one.
        val answer = """{"resultCode":"1","bizData":"{\"resultCode\":\"0\",\"name\":\"Li\"}"}"""
        server.enqueue(MockResponse().setBody(answer).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        server.enqueue(MockResponse().setBody(answer))
        post(NetworkClient.getInstance())
        assertEquals("-3", error?.code)
        assertNull(data)
        // The count includes the earlier empty answer: one request for it plus one for the cut-off
        // answer makes 2. So the second queued answer is never asked for, and the cut-off request
        // is not retried.
        assertEquals(2, server.requestCount)
    }
}
