/*
 * Checks how the app routes outside entry points: push notification taps, zad routes that may need
 * a login first, a zaloan link to the launcher, and the share-result callback. Every test runs
 * with TestGateway started and setNativeEnv(true) applied, and startedSoFar consumes the activity
 * starts Robolectric recorded, so each call sees only starts made since the previous one.
 */
package com.obvono.loan

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import com.dradabex.JpushReceiver
import com.obvono.loan.account.ui.LoginActivity
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.notification.NotificationActivity
import com.obvono.loan.view.web.WebActivity
import com.obvono.loan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.za.common.util.PreferenceStore
import cn.jpush.android.api.NotificationMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Push taps, deep links and scheme routes, the WeChat callback. */
@RunWith(RobolectricTestRunner::class)
class PushRouteTest {

    private val gateway = TestGateway()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun nativeMode() {
        gateway.start()
        EnvConfig.setNativeEnv(true)
    }

    @After
    fun stopServer() = gateway.stop()

    /**
     * Each call consumes what it returns, so a test calls it once to discard the starts of its
     * setup and later to see only the new ones.
     */
    private fun startedSoFar() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test
    fun pushOpenedWhileTheTabsAreAliveOpensItsUrl() {
        val tabs = Robolectric.buildActivity(MainTabActivity::class.java).setup()
        // Discards the starts made while the tabs were set up.
        startedSoFar()
        // what the push service does on a tap; the tap then brings the app to the front
        val open = { extras: String ->
            JpushReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { msgId = "1"; notificationExtras = extras })
            shadowOf(Looper.getMainLooper()).idle()
            tabs.pause().resume()
        }

        // Extras without contentUrl open nothing.
        open("""{"title":"无链接"}""")
        assertEquals(emptyList<Intent>(), startedSoFar())
        // Extras with contentUrl open exactly one WebActivity carrying the URL unchanged as its
        // url extra.
        open("""{"contentUrl":"https://h5.example/push?id=7&from=push"}""")
        val page = startedSoFar().single()
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("https://h5.example/push?id=7&from=push", page.getStringExtra("url"))
    }

    @Test
    fun zadRoutesOpenAfterLoginAndUnknownPathsAreRefused() {
        val tabs = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        startedSoFar()

        // An unknown zad path starts nothing and shows only the toast text checked below.
        Navigator.openSchema(tabs, "zad://nowhere")
        // the tabs show their toast from a timer thread
        TestGateway.await { ShadowToast.getLatestToast() != null }
        assertEquals(listOf("暂无此路径"), TestGateway.texts(ShadowToast.getLatestToast().view))
        assertEquals(emptyList<Intent>(), startedSoFar())

        // While logged out, a known route first starts LoginActivity; the target opens only after
        // login finishes, with the tab query parameter passed on as an extra.
        Navigator.openSchema(tabs, "zad://notificationList?tab=2")
        val loginIntent = startedSoFar().single()
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        // Logs in through the screen itself: phone number, send code, the code the gateway issued
        // for this phone, agreement, login button.
        login.findViewById<EditText>(R.id.login_phone_input).setText(PHONE)
        login.findViewById<android.view.View>(R.id.login_tv_verify_send).performClick()
        // The code exists on the server only once the send click has reached it, so the test waits
        // for it before typing it.
        TestGateway.await { gateway.server.smsCode(PHONE, "0") != null }
        login.findViewById<EditText>(R.id.login_tv_verify_input).setText(gateway.server.smsCode(PHONE, "0"))
        login.findViewById<android.view.View>(R.id.iv_agree).performClick()
        login.findViewById<android.view.View>(R.id.login_btn).performClick()
        TestGateway.await { login.isFinishing }
        val list = startedSoFar().single()
        assertEquals(NotificationActivity::class.java.name, list.component!!.className)
        assertEquals("2", list.getStringExtra("tab"))
    }

    @Test
    fun linkToTheLauncherReachesTheTabsWithItsOwnQueryIntact() {
        // the server's mode was read on an earlier start
        PreferenceStore.putBoolean("env_setting_record", true)
        val target = "https://h5.example/page?id=7&from=link"
        // The target is percent-encoded into the url parameter, so its own ? and & stay inside
        // that one query value.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zaloan://launch?url=" + Uri.encode(target)))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(link).setClass(app, MainActivity::class.java)).setup().get()
        val home = startedSoFar().single()
        // MainActivity hands the link on to the tabs and finishes itself.
        assertTrue(main.isFinishing)
        assertEquals(MainTabActivity::class.java.name, app.packageManager.resolveActivity(home, 0)!!.activityInfo.name)
        Robolectric.buildActivity(MainTabActivity::class.java, Intent(home).setClass(app, MainTabActivity::class.java)).setup()
        // Among the starts of the tabs, WebActivity must carry the decoded target exactly.
        val page = startedSoFar().first { it.component?.className == WebActivity::class.java.name }
        assertEquals(target, page.getStringExtra("url"))
    }

    @Test
    fun weChatCancelledShareShowsItsToast() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // what the WeChat SDK hands the activity for a cancelled share
        entry.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // The cancel response shows one toast with the text checked here and finishes the callback
        // activity.
        assertEquals(listOf("分享取消"), TestGateway.texts(ShadowToast.getLatestToast().view))
        assertTrue(entry.isFinishing)
    }

    companion object {
        /**
         * The phone used for the login in the route test; the gateway's SMS codes are read back by
         * it.
         */
        const val PHONE = "13800000003"
    }
}
