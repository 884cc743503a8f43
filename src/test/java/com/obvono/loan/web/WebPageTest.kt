/*
 * Tests the in-app web pages: WebActivity reached through Navigator links, the web overlay that a
 * Flutter call opens on MainActivity, FFH5Activity, and the javascript bridge reached through a
 * custom URL scheme. Robolectric's shadow WebView records loaded URLs and exposes the clients the
 * activity installed, so the tests call those clients directly in place of a real page. The
 * TestGateway is started before and stopped after every test, and MainActivity comes from its
 * flutterMain. Bridge answers are collected by running the main looper one task at a time and
 * noting each new javascript: URL the page is given.
 */
package com.obvono.loan.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.obvono.loan.MainActivity
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.TestGateway.Companion.texts
import com.obvono.loan.TestGateway.Companion.visibleTexts
import com.obvono.loan.module.web.activity.FFH5Activity
import com.obvono.loan.module.web.activity.H5Presenter
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.web.WebActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    private val gateway = TestGateway()

    @Before
    fun pointAtServer() {
        gateway.start()
    }

    @After
    fun stopServer() = gateway.stop()

    /**
     * Navigator turns the link into an intent started from a plain caller; that intent then builds
     * the WebActivity, so routing is covered along with the page.
     */
    private fun webActivity(url: String): WebActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openSchema(caller, url)
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    /**
     * Reaches the page's WebView by its layout id.
     */
    private val Activity.webView: WebView get() = findViewById(R.id.webview)

    @Test
    fun httpLinkOpensTheInAppWebPage() {
        val activity = webActivity(PAGE)
        val web = activity.webView
        assertEquals(PAGE, shadowOf(web).lastLoadedUrl)
        // The user agent must end with the device model and the app's own token.
        assertTrue(web.settings.userAgentString.endsWith(" Mobile/${Build.MODEL} zaxdloan/1.4.9"))
        // A title reported by the chrome client must appear among the activity's visible texts.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "借款协议")
        assertTrue("借款协议" in visibleTexts(activity))
        // back walks the page history first, then closes
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        // With history, back calls goBack once and keeps the activity open.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(web).setCanGoBack(false)
        activity.onBackPressed()
        // Without history the same back press closes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webPageWithoutUrlSaysSoAndCloses() {
        // Built with no intent, so there is no URL: the activity shows the error toast and
        // finishes during setup.
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phoneAndPaymentAppLinksLeaveThePage() {
        val activity = webActivity(PAGE)
        val web = activity.webView
        val client = shadowOf(web).webViewClient
        // true means the WebView does not load tel: itself; the app starts an intent carrying the
        // same URI instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:95555"))
        assertEquals(Uri.parse("tel:95555"), shadowOf(activity).nextStartedActivity.data)
        // no app answers weixin:// or alipays:// here
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"))
        assertTrue("未检测到微信客户端，请安装后重试。" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"))
        assertTrue("未检测到支付宝客户端，请安装后重试。" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun filePickedFromTheGalleryOrNoneReachesThePage() {
        val activity = webActivity(PAGE)
        val web = activity.webView
        var picked: Array<Uri>? = null
        // A fixed chooser request for images with capture off, so the app's own popup decides
        // between camera and gallery.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // true tells the WebView the app owns the request and will call the callback.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params))
        // the popup offers camera or gallery
        val popup = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last()
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.takePicture).visibility)
        popup.findViewById<View>(R.id.selectAPicture).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // receiveResult delivers the result to onActivityResult, which passes the picked URI to
        // the page's callback as a one-element array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertArrayEquals(arrayOf(photo), picked)
        // no app here takes a picture: the page hears that nothing was picked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params))
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last().findViewById<View>(R.id.takePicture).performClick()
        // picked held the gallery result before, so null shows the callback was called again with
        // null.
        assertNull(picked)
    }

    @Test
    fun downloadNoAppOpensLeavesThePageAsItIs() {
        val activity = webActivity(PAGE)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With no app to open the download, the page stays open.
        shadowOf(activity.webView).downloadListener.onDownloadStart("https://h5.example/contract.pdf", "", "", "application/pdf", 1024)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun startH5ShowsThePageOverTheFlutterView() {
        // callFromDart delivers a call as if it came from Dart on the main channel, and
        // getInvokedOnDart lists what the app sent back to Dart.
        val main = gateway.flutterMain().get()
        val flutter = main.flutterView
        flutter.callFromDart(MAIN, MethodCall("start_h5", mapOf("url" to PAGE)), NO_REPLY)
        val overlay = main.findViewById<View>(R.id.lyt_webview)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(PAGE, shadowOf(overlay.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // Dart is told once that the overlay is shown.
        assertEquals(listOf("show"), webShowHide(main))
        // back with no page history closes it
        main.onBackPressed()
        // Awaited, since hiding need not happen within onBackPressed itself.
        await { overlay.visibility == View.GONE }
        assertEquals(listOf("show", "hide"), webShowHide(main))
        // Closing the overlay also sends sync_user_info to Dart.
        assertTrue(flutter.getInvokedOnDart(MAIN).any { it.method == "sync_user_info" })
    }

    @Test
    fun startH5WithAnInvalidUrlLoadsNothing() {
        val main = gateway.flutterMain().get()
        // An unparsable URL is never loaded, yet the overlay still goes through show then hide, so
        // Dart sees a matched pair.
        main.flutterView.callFromDart(MAIN, MethodCall("start_h5", mapOf("url" to "not a url")), NO_REPLY)
        val overlay = main.findViewById<View>(R.id.lyt_webview)
        assertNull(shadowOf(overlay.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        await { overlay.visibility == View.GONE }
        assertEquals(listOf("show", "hide"), webShowHide(main))
    }

    @Test
    fun pageCallsNativeThroughTheBridge() {
        val activity = webActivity(BRIDGE_PAGE)
        val web = activity.webView
        // Asks for a right toolbar button; callbackId 7 comes back in the answer.
        val loaded = bridgeCall(web, "setRightButton", """{"text":"帮助","callbackName":"onHelp","callbackId":7}""")
        assertTrue("帮助" in visibleTexts(activity))
        // Two scripts run in order: invokeJs with the encoded answer, then nativeCallComplete.
        assertEquals(2, loaded.size)
        assertTrue(loaded[0].startsWith("javascript:bridge.invokeJs('"))
        // The answer sits URL-encoded between invokeJs(' and '), so it is cut out and decoded;
        // code 1 with an empty message is setRightButton's answer.
        val answer = Uri.decode(loaded[0].substringAfter("invokeJs('").substringBefore("')"))
        assertEquals("""{"callbackId":7,"response":{"code":1,"message":""}}""", answer)
        assertEquals("javascript:bridge.nativeCallComplete()", loaded[1])
    }

    @Test
    fun bridgeAnswersOnlyPagesOfTheAllowedHosts() {
        val activity = webActivity(BRIDGE_PAGE)
        val web = activity.webView
        // An unknown method still gets an answer, with code -1.
        assertTrue(Uri.decode(bridgeCall(web, "noSuchMethod", "{}")[0]).contains(""""code":-1"""))
        // the page shown moved to another host: the bridge stays silent
        web.loadUrl(PAGE)
        // No script is loaded and closePage is not carried out, so the activity stays open.
        assertEquals(emptyList<String>(), bridgeCall(web, "closePage", "{}"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun ffH5ActivityLoadsTheUrlItIsGiven() {
        // FFH5Activity reads its URL from key_param_1 inside a bundle stored under key_bundle, not
        // from a plain extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), FFH5Activity::class.java)
            .putExtra("key_bundle", Bundle().apply { putString("key_param_1", PAGE) })
        val activity = Robolectric.buildActivity(FFH5Activity::class.java, intent).setup().get()
        assertEquals(PAGE, shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(activity.presenter is H5Presenter)
    }

    companion object {
        const val PAGE = "https://h5.example/agreement"
        /**
         * A host the bridge answers; PAGE's host is one it ignores.
         */
        const val BRIDGE_PAGE = "https://m.loan-app.example/repay"
        /**
         * Channel name for calls both from and to Dart on MainActivity.
         */
        const val MAIN = "com.obvono.loan/main_bridge"
        /**
         * Ignores every outcome, for calls whose reply the tests don't check.
         */
        val NO_REPLY = object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }

        /**
         * Arguments of each on_web_show_hide call sent to Dart, in order, so tests compare show
         * and hide sequences.
         */
        fun webShowHide(main: MainActivity) =
            main.flutterView.getInvokedOnDart(MAIN).filter { it.method == "on_web_show_hide" }.map { it.arguments }

        /** The page navigates to the bridge's custom scheme; returns the javascript the page is then given. */
        fun bridgeCall(web: WebView, method: String, params: String): List<String> {
            // params are URL-encoded so the JSON's quotes and braces survive inside the query.
            val url = "zaxd://native?method=$method&params=${Uri.encode(params)}"
            // The client must take the bridge URL itself; false would mean the WebView tries to
            // load it.
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url))
            val loaded = mutableListOf<String>()
            val looper = shadowOf(Looper.getMainLooper())
            // Tasks run one at a time so each javascript: URL is seen before a later load replaces
            // lastLoadedUrl; idling in one step would keep only the last.
            while (!looper.isIdle) {
                looper.runOneTask()
                // A URL equal to the last one kept is skipped, so one load isn't counted again on
                // later tasks; two identical scripts in a row therefore count once.
                shadowOf(web).lastLoadedUrl.takeIf { it.startsWith("javascript:") && it != loaded.lastOrNull() }?.let { loaded += it }
            }
            return loaded
        }
    }
}
