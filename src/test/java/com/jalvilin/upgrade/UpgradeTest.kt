/*
 * Runs Robolectric tests of the upgrade flow: the version check on return to the foreground and by
 * hand, an answer arriving after its activity has finished, and the APK download with progress and
 * an MD5 check. The check goes over plain HTTP to the DEV host, and the JVM's proxy properties
 * route it to a MockWebServer. Each test enqueues the replies in the order the requests will be
 * made. The dialog factory records every VersionInfo it is asked to show and returns no dialog, so
 * the tests read that list instead of looking at screens.
 */
package com.jalvilin.upgrade

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import com.jalvilin.upgrade.core.DialogFactory
import com.jalvilin.upgrade.core.UpgradeDialogHandler
import com.jalvilin.upgrade.core.UpgradeNotifier
import com.jalvilin.upgrade.core.UpgradeRequest
import com.jalvilin.upgrade.impl.VersionRequest
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import com.za.runtime.environment.EnvironmentManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the dialog factory; the tests wait on its size.
     */
    private val shown = mutableListOf<UpgradeRequest.VersionInfo>()
    private val factory = object : DialogFactory() {
        override fun createOptionalDialog(activity: Activity, info: UpgradeRequest.VersionInfo, notifier: UpgradeNotifier): Dialog? {
            shown += info
            // No dialog is built; recording the info is enough to count the offer.
            return null
        }

        override fun createForceDialog(activity: Activity, info: UpgradeRequest.VersionInfo, notifier: UpgradeNotifier): Dialog? {
            shown += info
            return null
        }
    }

    @Before
    fun start() {
        // Runs before the environment and the client are set up; "market" reaches the request as
        // marketingChannel, as the first test checks.
        RuntimeManager.init(app, "market")
        RuntimeManager.setEnvironment(EnvironmentManager.DefaultEnvironmentSettings(Environment.DEV, false))
        server.start()
        // the DEV check host is http://cms-dev.example/cms: the JVM's proxy setting sends it here
        System.setProperty("http.proxyHost", server.hostName)
        System.setProperty("http.proxyPort", server.port.toString())
        // Started after the proxy is set, so its checks reach the mock server.
        UpgradeClient.getInstance().start(app, VersionRequest("ZAXD", null), factory, null)
    }

    @After
    fun stop() {
        // Cleared so the proxy does not outlast this test in the shared JVM.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.shutdown()
    }

    /**
     * Polls for up to 30 seconds, running main-looper tasks between tries so callbacks posted
     * there run; it returns null on timeout, which the callers' !! turns into a failure.
     */
    private fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 30_000
        while (value() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value()
    }

    /**
     * forceStatus decides the outcome the first test expects: 2 gives an optional offer, 1 a
     * forced one and 3 no upgrade.
     */
    private fun version(forceStatus: Int) = MockResponse().setBody("""{"data":{"version":{"versionCode":"20",
        "versionName":"2.0","versionInfo":"new","downUrl":"http://cdn.example/app.apk","md5Verify":"ab12","forceStatus":$forceStatus}}}""")

    @Test
    fun versionCheckGivesOptionalForcedOrNoUpgrade() {
        // Taken in order: the foreground check, the manual check, then the direct request.
        server.enqueue(version(2))
        server.enqueue(version(1))
        server.enqueue(version(3))
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // the first start checks nothing; the return to the foreground does
        controller.pause().stop().restart()
        val optional = await { shown.getOrNull(0) }!!
        // forceStatus 2 is kept as 2 with force false, and the other fields map from the JSON as
        // they are.
        assertEquals(UpgradeRequest.VersionInfo(false, 2, "http://cdn.example/app.apk", "2.0", "20", "new", "ab12"), optional)
        // The server records requests in order, so this is the foreground check's request.
        val request = server.takeRequest()
        // The absolute url in the request line shows the call went through the proxy rather than
        // straight to the server.
        assertEquals("POST http://cms-dev.example/cms/apiAction.do HTTP/1.1", request.requestLine)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("noahMessageAPI.queryVersionInfo", body.getString("id"))
        // param is a JSON string inside the JSON body, so it is parsed a second time.
        assertEquals("market", JSONObject(body.getString("param")).getString("marketingChannel"))

        UpgradeManager.getInstance().checkUpgrade(controller.get())
        assertTrue(await { shown.getOrNull(1) }!!.force)

        var answered = false
        // Starts non-null, so the null check below proves the callback set it.
        var none: UpgradeRequest.VersionInfo? = UpgradeRequest.VersionInfo()
        VersionRequest("ZAXD", null).requestUpgrade(object : UpgradeRequest.Callback {
            override fun onResult(info: UpgradeRequest.VersionInfo?) {
                none = info
                answered = true
            }
        })
        // takeIf turns false into null, so await keeps polling until the callback has run.
        await { answered.takeIf { it } }
        assertNull(none)
    }

    @Test
    fun noDialogOnAScreenFinishedBeforeTheAnswer() {
        server.enqueue(version(2))
        var answered = false
        val request = object : UpgradeRequest() {
            // Passes the real answer on, then marks it as delivered.
            override fun requestUpgrade(callback: Callback) = VersionRequest("ZAXD", null).requestUpgrade(object : Callback {
                override fun onResult(info: UpgradeRequest.VersionInfo?) {
                    callback.onResult(info)
                    answered = true
                }
            })
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UpgradeDialogHandler(request, factory).show(activity)
        // Finished before the reply is handled, so the handler is left holding a dead screen.
        activity.finish()
        await { answered.takeIf { it } }
        // Once answered, the handler's callback has already run, so an empty list shows it showed
        // nothing for a finished activity.
        assertEquals(emptyList<UpgradeRequest.VersionInfo>(), shown)
    }

    @Test
    fun apkDownloadReportsProgressAndRejectsAWrongMd5() {
        // 64 KiB of the bytes 0 to 255 repeated, enough to produce several progress reports.
        val apk = ByteArray(64 * 1024) { it.toByte() }
        // Lowercase hex, 32 characters, the same form as md5Verify.
        val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
        // One reply for each download call.
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(apk))) }
        val states = mutableListOf<Pair<Int, Int>>()
        val callback = object : UpgradeCallback {
            override fun onStateChanged(state: Int, progress: Int) {
                states += state to progress
            }
        }
        // Collects the state and progress reports until a state of 2 or more ends the download.
        val download = { sum: String ->
            states.clear()
            val notifier = UpgradeNotifier(UpgradeRequest.VersionInfo(downloadUrl = server.url("/app.apk").toString(), md5 = sum))
            notifier.notifyResult(callback)
            notifier.reportVersionInfo()
            await { states.lastOrNull()?.takeIf { it.first >= 2 } }
        }

        download(md5)
        // The download starts with state 0 at 0 percent.
        assertEquals(0 to 0, states.first())
        assertEquals(2 to 100, states.last())
        val progress = states.filter { it.first == 1 }.map { it.second }
        // More than one progress report, and the percentages never go back.
        assertTrue(progress.size > 1 && progress == progress.sorted())
        val apkFile = File(app.getExternalFilesDir(null), "upgrade.apk")
        assertArrayEquals(apk, apkFile.readBytes())

        // A digest that differs from the file's makes the check fail; the asserts expect state 3
        // with 0 and the file deleted.
        download("0".repeat(32))
        assertEquals(3 to 0, states.last())
        assertFalse(apkFile.exists())
    }
}
