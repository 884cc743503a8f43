/*
 * Checks that a refused licence check reaches the caller's listener and leaves no token behind:
 * the auth host answers the token request made by checkVerify with an error, and the test then
 * inspects the listener's result, the request path and the stored token.
 */
package com.minofen.sdkauthcheck

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.minofen.HttpsHosts
import com.minofen.sdkauthcheck.core.ICheckSDKListener
import com.minofen.sdkauthcheck.util.SPUtil
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenceCheckTest {

    private val hosts = HttpsHosts()

    @After
    fun stop() = hosts.close()

    @Test
    fun refusalIsReportedAndNothingIsCached() {
        // Its error_description is what the listener must receive as message, with code 1.
        hosts.enqueue(MockResponse().setBody("""{"error":"invalid_client","error_description":"Bad client credentials"}"""))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: Pair<String, String>? = null

        AuthManger.checkVerify(activity, "id", "secret", "client_credentials", object : ICheckSDKListener {
            override fun onGetCheckResult(code: String, message: String) {
                result = code to message
            }
        })
        // The result is set from the listener, so the main looper is drained every 10 ms until it
        // arrives or 30 s pass.
        val end = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals("1" to "Bad client credentials", result)
        val (host, request) = hosts.takeRequest()!!
        assertEquals("oauth.sdk-auth.example:443", host)
        assertEquals("/oauth/token?client_id=id&client_secret=secret&grant_type=client_credentials", request.path)
        // Reading back the empty default shows KEY_TOKEN was not written for this refusal.
        assertEquals("", SPUtil.getStringData(activity, SPUtil.KEY_TOKEN, ""))
    }
}
