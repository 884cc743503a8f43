/*
 * Exercises the account screens against the local gateway with native mode forced on. Tests build
 * the login page, the Mine tab of MainTabActivity and the user centre directly, type into fields
 * and click, then read the codes the server issued or the shadow application's queue of started
 * intents through started. Answers and toasts arrive on the main looper, so every check that
 * depends on them goes through await. Login state lives in the UserManager singleton, which
 * FreshProcess empties before each test, so every test starts logged out.
 */
package com.obvono.loan.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obvono.loan.MainTabActivity
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.TestGateway.Companion.visibleTexts
import com.obvono.loan.account.ui.LoginActivity
import com.obvono.loan.account.ui.UserCenterActivity
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.UrlConfig
import com.za.runtime.account.AccountWrapper
import org.junit.After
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
import org.robolectric.shadows.ShadowToast

/** Jobs 9-11: SMS login, one-key login's fallback, the personal centre. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val gateway = TestGateway()
    /**
     * Getters, so each access reads the current gateway and application.
     */
    private val server get() = gateway.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        gateway.start()
        // Native mode must be set before any tabs are built, or MainTabActivity finishes at once.
        EnvConfig.setNativeEnv(true)
    }

    @After
    fun stop() = gateway.stop()

    @Test
    fun smsLoginWithTheIssuedCodesShowsTheUserOnTheMineTab() {
        val tabs = mineTab()
        // Stays null until one of the callbacks runs, so the wait below can tell no answer from a
        // failed login.
        var result: Boolean? = null
        UserManager.getInstance().login(object : AccountWrapper.LoginCallback {
            override fun onSuccess() { result = true }
            override fun onFailure() { result = false }
        })
        // UserManager.login starts the login page, and its intent is taken from the queue to build
        // that page.
        val page = Robolectric.buildActivity(LoginActivity::class.java, started(LoginActivity::class.java)).setup().get()
        page.find<EditText>(R.id.login_phone_input).setText(NEEDS_IMAGE)
        val send = page.find<TextView>(R.id.login_tv_verify_send)
        send.performClick()
        // this phone needs the image code first
        await { page.find<View>(R.id.login_iv_verify_layout).visibility == View.VISIBLE }
        assertTrue(page.find<ImageView>(R.id.login_iv_verify).drawable != null)
        // No SMS code exists yet, because the first send only revealed the image-code field.
        assertNull(server.smsCode(NEEDS_IMAGE, "0"))
        page.find<EditText>(R.id.login_iv_verify_input).setText(server.imageCode(NEEDS_IMAGE))
        send.performClick()
        await { server.smsCode(NEEDS_IMAGE, "0") != null }
        // After the SMS is sent the button is disabled for a countdown that starts at 60S.
        await { !send.isEnabled }
        assertEquals("60S", send.text.toString())

        page.find<EditText>(R.id.login_tv_verify_input).setText(server.smsCode(NEEDS_IMAGE, "0"))
        page.find<View>(R.id.iv_agree).performClick()
        page.find<View>(R.id.login_btn).performClick()
        await { result != null }
        assertEquals(true, result)
        assertTrue(page.isFinishing)
        // The phone 13800000002 is shown with its first three and last four digits kept, as
        // 138****0002.
        await { tabs.find<TextView>(R.id.mine_user_phone).text.toString() == "138****0002" }
        assertEquals(View.GONE, tabs.find<View>(R.id.mine_login_desc).visibility)
    }

    @Test
    fun loginMistakesSendNothingAndAWrongCodeGetsTheServersMessage() {
        val page = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = page.find<EditText>(R.id.login_phone_input)
        val code = page.find<EditText>(R.id.login_tv_verify_input)
        val login = page.find<View>(R.id.login_btn)
        // The number has eleven digits but is refused for its leading 2, so no code is issued for
        // it.
        phone.setText("23800000001")
        page.find<View>(R.id.login_tv_verify_send).performClick()
        toast("请输入正确的手机号")
        assertNull(server.smsCode("23800000001", "0"))
        // the button waits for an 11-digit phone and a 6-digit code
        phone.setText(PHONE)
        // With a valid phone but no code, the button stays disabled.
        assertFalse(login.isEnabled)
        code.setText("000000")
        // With a six-digit code but the agreement not ticked, the click only gives the agreement
        // toast.
        login.performClick()
        toast("请先阅读并勾选相关协议")

        page.find<View>(R.id.iv_agree).performClick()
        page.find<View>(R.id.login_tv_verify_send).performClick()
        await { server.smsCode(PHONE, "0") != null }
        // Picks a code that cannot match: 111111 if the server issued 000000, otherwise 000000.
        code.setText(if (server.smsCode(PHONE, "0") == "000000") "111111" else "000000")
        login.performClick()
        toast("验证码错误")
        assertFalse(UserManager.getInstance().isLoggedIn)
        assertFalse(page.isFinishing)
    }

    @Test
    fun oneKeyLoginFallsBackToTheSmsPage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val tabs = mineTab()
        // Tapping the user area while logged out starts a login.
        tabs.find<View>(R.id.mine_user_layout).performClick()
        idle()
        // the carrier gateway is not available: the code's own fallback opens the SMS page
        started(LoginActivity::class.java)
    }

    @Test
    fun personalCentreShowsTheAccountAndLogsOut() {
        val events = ArrayList<String>()
        val listener = object : AccountWrapper.AccountListener {
            override fun onLoginSuccess() { events += "login" }
            override fun onLoginFailure() { events += "failure" }
            override fun onLogout() { events += "logout" }
        }
        UserManager.getInstance().addListener(listener)
        gateway.login(PHONE)
        // Login only sets the account; the user details come in a later answer, and the Mine tab
        // needs them.
        await { UserManager.getInstance().currentAccount?.userInfo != null }
        val tabs = mineTab()
        assertEquals("138****0001", tabs.find<TextView>(R.id.mine_user_phone).text.toString())
        tabs.find<View>(R.id.mine_user_layout).performClick()
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java, started(UserCenterActivity::class.java))
            .setup().get()
        await { centre.find<View>(R.id.user_delete_account).visibility == View.VISIBLE }
        val texts = visibleTexts(centre)
        // The list of texts is the failure message, so a miss shows what was on the screen.
        for (shown in listOf("138****0001", "张伟", "11010************4", "2036.03.15")) assertTrue(texts.toString(), shown in texts)

        centre.find<View>(R.id.user_phone).performClick()
        // started(null) takes the next started intent of any class, here the web page for the
        // link.
        assertEquals("https://test-spare.lender.example/modifyPhone", started(null).getStringExtra("url"))
        centre.find<View>(R.id.user_delete_account).performClick()
        assertEquals("https://test-spare.lender.example/cancelAccount", started(null).getStringExtra("url"))

        centre.find<View>(R.id.user_logout).performClick()
        // act_left is the dialog button that confirms the logout.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.act_left).performClick()
        idle()
        assertTrue(centre.isFinishing)
        assertFalse(UserManager.getInstance().isLoggedIn)
        // distinct is used because a listener can get the same event more than once.
        assertEquals(listOf("login", "logout"), events.distinct())
        UserManager.getInstance().removeListener(listener)
        assertEquals("", tabs.find<TextView>(R.id.mine_user_phone).text.toString())
        assertEquals(View.VISIBLE, tabs.find<View>(R.id.mine_login_desc).visibility)
    }

    @Test
    fun anExpiredIdCardRowOpensTheOcrPage() {
        gateway.login(NEEDS_IMAGE)
        await { UserManager.getInstance().currentAccount?.userInfo != null }
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        val row = centre.find<View>(R.id.user_card_time_limit)
        // The expired row is enabled, so tapping it leads somewhere.
        assertTrue("已过期  立即更新" in visibleTexts(centre))
        assertTrue(row.isEnabled)
        row.performClick()
        // The expected URL is read from UrlConfig, so it follows the environment's host.
        assertEquals(UrlConfig.getUrl("url_update_ocr"), started(null).getStringExtra("url"))
    }

    private fun mineTab(): Activity {
        // Built without an intent, the tabs start on Home until the Mine tab is clicked.
        val tabs = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        tabs.find<View>(R.id.tab_main_me).performClick()
        idle()
        return tabs
    }

    /**
     * Runs everything posted to the main looper, without waiting for network threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next screen started of that class (any class when null), skipping the others. */
    private fun started(type: Class<*>?): Intent {
        // Intents of other classes are dropped from the queue; an empty queue fails the test with
        // the wanted class's name.
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("${type?.name} not started")
            if (type == null || intent.component?.className == type.name) return intent
        }
    }

    /** Waits for the toast (shown from a timer) with this text. */
    private fun toast(text: String) {
        // The toast comes from a timer and the latest toast's text is read from its view, so the
        // check polls until the text matches.
        await { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == text }
    }

    /**
     * The view type is inferred at each call site, so no cast is written in the tests.
     */
    private fun <T : View> Activity.find(id: Int): T = findViewById(id)

    companion object {
        const val PHONE = "13800000001"
        // The server asks for an image code before it sends an SMS to this phone.
        const val NEEDS_IMAGE = "13800000002"
    }
}
