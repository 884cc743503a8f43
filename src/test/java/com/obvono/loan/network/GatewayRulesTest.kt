/*
 * Exercises the replacement server's rules through the app's own request classes. These are
 * AuthRepository, UserManager and NotificationViewModel, all pointed at a TestGateway that each
 * test starts and stops. The tests wait on asynchronous results with TestGateway.await. They read
 * issued SMS codes back from the server and shorten its lifetimes with setLifetimes. They cover
 * SMS code reuse and expiry, unknown and expired tokens, and message paging with a read state kept
 * across requests.
 */
package com.obvono.loan.network

import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.AuthRepository
import com.obvono.loan.account.api.model.UserLoginModel
import com.obvono.loan.view.notification.NotificationViewModel
import com.za.network.http.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The replacement server's own rules, through the app's request classes. */
@RunWith(RobolectricTestRunner::class)
class GatewayRulesTest {

    private val gateway = TestGateway()
    private val server get() = gateway.server

    @Before
    fun start() {
        gateway.start()
    }

    @After
    fun stop() = gateway.stop()

    @Test
    fun anSmsCodeIsRefusedWhenWrongUsedOrExpired() {
        // Runs a login and waits until its LiveData settles on success or failure, then returns
        // the final value.
        fun login(code: String) = AuthRepository().login(PHONE, code, null).also { r ->
            await { r.value?.state == "success" || r.value?.state == "failure" }
        }.value!!
        AuthRepository().sendOtp("0", PHONE, null)
        // The code is issued asynchronously, so the server is polled until it holds one for this
        // phone and type "0".
        await { server.smsCode(PHONE, "0") != null }
        val code = server.smsCode(PHONE, "0")
        // The guess always differs from the issued code: "111111" when the real code is "000000",
        // otherwise "000000". A wrong code gives 1001.
        assertEquals("1001", login(if (code == "000000") "111111" else "000000").code)
        assertNotNull(login(code).data?.accessKey)
        // A code already used once is refused with 1002, the same code as an expired one below.
        assertEquals("1002", login(code).code)

        // Judging by the two tests, the first argument is the SMS code lifetime and the second the
        // token lifetime, in milliseconds. Here codes live 1 ms.
        server.setLifetimes(1, 60_000)
        AuthRepository().sendOtp("0", PHONE, null)
        // This waits for a new code to replace the one used above, so the login below uses the
        // short-lived code.
        await { server.smsCode(PHONE, "0") != code }
        // Sleeping 5 ms lets the 1 ms code expire before it is sent.
        Thread.sleep(5)
        assertEquals("1002", login(server.smsCode(PHONE, "0")).code)
    }

    @Test
    fun anUnknownOrExpiredTokenLogsTheUserOut() {
        // Saves a login with the given token, asks for the user info, and waits both for the error
        // code and for the user to be logged out. A refused token must therefore also log out.
        fun refusal(token: String?): String? {
            var code: String? = null
            UserManager.getInstance().saveLogin(UserLoginModel().apply { mobile = PHONE; accessKey = token })
            UserManager.getInstance().refreshUserInfo(errorCallback = object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                    code = error.code
                }
            })
            await { code != null && !UserManager.getInstance().isLoggedIn }
            return code
        }
        // A token the server never issued is refused with 2200.
        assertEquals("2200", refusal("never-issued"))

        // Codes now live 60 seconds, but tokens live 1 ms, so the token below is already expired
        // after the 5 ms sleep and is refused with 2100.
        server.setLifetimes(60_000, 1)
        AuthRepository().sendOtp("0", PHONE, null)
        await { server.smsCode(PHONE, "0") != null }
        val login = AuthRepository().login(PHONE, server.smsCode(PHONE, "0"), null)
        await { login.value?.state == "success" }
        Thread.sleep(5)
        assertEquals("2100", refusal(login.value!!.data!!.accessKey))
    }

    @Test
    fun messagesPageByTheRequestAndKeepTheirReadState() {
        gateway.login(PHONE)
        val messages = NotificationViewModel()
        // The first page holds 10 messages and the seeded list has 12, so more are expected.
        await { messages.data.value?.size == 10 }
        assertEquals(true, messages.hasMore.value)
        messages.loadMore()
        // The second page adds the last 2, after which hasMore turns false.
        await { messages.data.value?.size == 12 }
        assertEquals(false, messages.hasMore.value)

        val unread = messages.data.value!!.first { it.isRead != "1" }.recordId
        messages.markRead(unread)
        await { messages.data.value!!.first { it.recordId == unread }.isRead == "1" }
        // A new view model fetches from the server again, so the read mark is shown to be kept on
        // the server and not only in memory.
        val again = NotificationViewModel()
        await { again.data.value?.size == 10 }
        assertEquals("1", again.data.value!!.first { it.recordId == unread }.isRead)
    }

    companion object {
        const val PHONE = "13800000001"
    }
}
