/*
 * Drives the app's native side of the Flutter method channels from a Robolectric test, the way the
 * Dart side would call it. Each test starts a TestGateway server and a MainActivity, then sends
 * MethodCalls through the activity's flutterView with call(). It checks the answers and what
 * native code sent back to Dart with invoked(). The cases cover device and package info, AES and
 * RSA round trips, key/value storage, toasts, logging and analytics, and face detection through
 * LivenessActivity. They also cover app-state reports and two web-page requests that are forwarded
 * to Flutter.
 */
package com.obvono.loan.bridge

import android.Manifest
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.minofen.HttpsHosts
import com.minofen.liveness.LivenessActivity
import com.obvono.loan.MainActivity
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.web.WebPageTest.Companion.BRIDGE_PAGE
import com.obvono.loan.web.WebPageTest.Companion.MAIN
import com.obvono.loan.web.WebPageTest.Companion.bridgeCall
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlutterBridgeTest {

    /**
     * A fresh gateway per test instance; it is started in launch() before the activity is built.
     */
    private val gateway = TestGateway()
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun launch() {
        gateway.start()
        // The activity is built only after the gateway is started.
        controller = gateway.flutterMain()
    }

    @After
    fun stopServer() = gateway.stop()

    /** Calls native code as the Dart side does; returns its answer (null when none came). */
    private fun call(method: String, args: Any? = null, channel: String = MAIN): Any? {
        var answer: Any? = null
        // The answer is read straight after callFromDart returns, so only a reply given during the
        // call is seen. An error or notImplemented reply fails the test at once instead of coming
        // back as null.
        main.flutterView.callFromDart(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun notImplemented() = throw AssertionError("$method not implemented")
        })
        return answer
    }

    /**
     * Lists the arguments of every call native code made to Dart on the channel for this method
     * name, in call order.
     */
    private fun invoked(method: String, channel: String = MAIN) =
        main.flutterView.getInvokedOnDart(channel).filter { it.method == method }.map { it.arguments }

    /**
     * Reads the text from the custom toast layout's R.id.message view, since the shown toasts
     * carry a view rather than a plain text.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    @Test
    fun deviceInfoAnswersWithTheDeviceFields() {
        // The secure ANDROID_ID is set first, so deviceId can be matched against a known value.
        Settings.Secure.putString(main.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val device = JSONObject(call("get_device_info") as String)
        assertEquals("a1b2c3d4e5f60718", device.getString("deviceId"))
        assertEquals(Build.MODEL, device.getString("model"))
        val app = JSONObject(call("getPackageInfo") as String)
        assertEquals("1.4.9", app.getString("versionName"))
        assertEquals("official", app.getString("appChannelId"))
    }

    @Test
    fun cryptoRoundTrips() {
        val key = "0123456789abcdef"
        // AES is symmetric, so the same 16-character key both encrypts and decrypts.
        val aes = call("encrypt_AES", mapOf("content" to "6222020200112233445", "key" to key)) as String
        assertEquals("6222020200112233445", call("decrypt_AES", mapOf("content" to aes, "key" to key)))
        // A fresh 2048-bit RSA pair is made for each run, and its X.509 public and PKCS#8 private
        // encodings are passed as unwrapped Base64.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val public = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val private = Base64.encodeToString(keys.private.encoded, Base64.NO_WRAP)
        val rsa = call("encrypt_RSA", mapOf("content" to "147258", "key" to public)) as String
        assertEquals("147258", call("decrypt_RSA", mapOf("content" to rsa, "key" to private)))
        // encrypt_Md5_RSA encrypts the MD5 of the content rather than the content, so decrypting
        // it must give the digest in lowercase hex.
        val md5 = call("encrypt_Md5_RSA", mapOf("content" to "147258", "key" to public)) as String
        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits. A digest
        // starting with 0x0a would otherwise print as 31 digits and fail the match.
        val hex = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest("147258".toByteArray())))
        assertEquals(hex, call("decrypt_RSA", mapOf("content" to md5, "key" to private)))
    }

    @Test
    fun storageSavesReadsAndRemoves() {
        call("saveStorage", mapOf("key" to "token_flag", "content" to "1"))
        assertEquals("1", call("getStorage", mapOf("key" to "token_flag")))
        call("removeStorage", mapOf("key" to "token_flag"))
        // A removed key reads back as an empty string, not null.
        assertEquals("", call("getStorage", mapOf("key" to "token_flag")))
        // Saving under an empty key leaves nothing that can be read back under it.
        call("saveStorage", mapOf("key" to "", "content" to "x"))
        assertEquals("", call("getStorage", mapOf("key" to "")))
    }

    @Test
    fun toastLogAndAnalyticsCalls() {
        call("show_toast", mapOf("message" to "已复制"))
        assertEquals("已复制", toastText())
        // the level names the code compares with are blanked in the source, so they stay unknown here
        call("log", mapOf("message" to "flutter log", "level" to ""))
        // A message sent with an empty level is expected to be logged at DEBUG under the ZALogger
        // tag.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("ZALogger").last { it.msg == "flutter log" }.type)
        call("sensorsLogin", mapOf("identify" to "u-1001"))
        // The identify argument becomes the analytics SDK's login id.
        assertEquals("u-1001", SensorsDataAPI.sharedInstance().loginId)
        assertTrue(JSONObject(call("getSensorsStaticProperty") as String).has("pushId"))
        // Only checks that this call answers without an error reply.
        call("postBuglyException", mapOf("message" to "StateError", "stack" to "#0 main"))
        // a toast asked for off the main thread is shown there, and that thread ends
        val worker = Thread { ToastHelper.show("后台") }.apply { start(); join(5000) }
        // join waits up to 5 seconds. If the worker is still alive after that, showing the toast
        // blocked its thread.
        assertFalse(worker.isAlive)
        // The toast is only posted from the worker, so the main looper must run before it can be
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("后台", toastText())
    }

    @Test
    fun faceDetectionWithoutLicenceAnswersTheNoLicenceCode() {
        val hosts = HttpsHosts()
        try {
            // One canned {} reply is queued for the HTTPS request made during the liveness flow.
            hosts.enqueue(MockResponse().setBody("{}"))
            // The camera permission and one front-facing camera are set up so that the liveness
            // screen can be started.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
            ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
            call("startFaceDetection", null, FACE)
            val started = shadowOf(main).nextStartedActivityForResult
            // 133 is the request code that the face bridge uses to start the liveness screen.
            assertEquals(133, started.requestCode)
            val liveness = Robolectric.buildActivity(LivenessActivity::class.java, started.intent).setup().get()
            await { liveness.isFinishing }
            // The liveness screen's result is fed back to MainActivity, which is what makes it
            // answer on the face channel.
            shadowOf(main).receiveResult(started.intent, shadowOf(liveness).resultCode, shadowOf(liveness).resultIntent)
            val answer = JSONObject(invoked("callBackFaceDetection", FACE).single() as String)
            assertEquals("1", answer.getJSONObject("response").getString("code"))
            // The call carried no arguments, so no callback id came from Dart and the answer
            // carries -1.
            assertEquals(-1, answer.getInt("callbackId"))
        } finally {
            hosts.close()
        }
    }

    @Test
    fun appGoingToBackgroundIsReported() {
        // The looper runs 600 ms on each side of the pause, so work posted with a delay has run
        // before the last reported state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        controller.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("background", invoked("onAppStateChange").last())
    }

    @Test
    fun userInfoAskedByAPageSurvivesAnEmptyFlutterReply() {
        // Every Dart-bound call on MAIN is answered with null, so the page's request sees an empty
        // Flutter reply.
        main.flutterView.answerFromDart(MAIN) { _, reply -> reply.success(null) }
        call("start_h5", mapOf("url" to BRIDGE_PAGE))
        val loaded = bridgeCall(main.findViewById<WebView>(R.id.webview), "requestUserInfo", """{"callbackId":3}""")
        assertEquals(listOf<Any?>(null), invoked("request_user_info"))
        // The strings loaded into the WebView are percent-encoded, so the invokeJs one is decoded
        // before its JSON is matched.
        val answer = Uri.decode(loaded.single { it.contains("invokeJs") })
        // callbackId 3 comes from the page's own request, and code 0 is still sent although
        // Flutter answered null.
        assertTrue(answer, answer.contains(""""callbackId":3,"response":{"code":0"""))
    }

    @Test
    fun aLoginAnsweredWithinTheLoadingDelayLeavesThePageShown() {
        // Flutter answers the login request at once with {}, well inside the 1 second that the
        // looper runs afterwards.
        main.flutterView.answerFromDart(MAIN) { _, reply -> reply.success("{}") }
        call("start_h5", mapOf("url" to BRIDGE_PAGE))
        bridgeCall(main.findViewById<WebView>(R.id.webview), "requestLogin", """{"originLogin":false}""")
        // The page's originLogin flag is passed to Flutter as the plain boolean argument of
        // request_login.
        assertEquals(listOf<Any?>(false), invoked("request_login"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.lyt_webview).visibility)
    }

    companion object {
        /**
         * The channel name that face detection uses, separate from MAIN.
         */
        const val FACE = "com.obvono.loan/face_bridge"
    }
}
