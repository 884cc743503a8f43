/*
 * Runs Robolectric tests of MainTabActivity's Mine tab against a local TestGateway. They cover the
 * header, function grid and links before and after login, the VIP card for a non-member and a
 * member, and the About screen with its developer and HTTP log screens. They also cover the hidden
 * developer entry in PRD. Each test starts the gateway before it runs and stops it afterwards.
 * Navigation is checked by clicking views and reading the next Intent recorded by Robolectric's
 * shadow, and asynchronous loads are waited for with await.
 */
package com.app.loan.view.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.MainTabActivity
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.TestGateway.Companion.visibleTexts
import com.obvono.loan.account.UserManager
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.view.AboutActivity
import com.obvono.loan.view.order.MyBillActivity
import com.obvono.loan.view.web.WebActivity
import com.obvono.ui.develop.DevelopActivity
import com.obvono.ui.develop.DevelopHttpLogActivity
import com.obvono.ui.develop.DevelopManager
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own gateway.
     */
    private val gateway = TestGateway()

    @Before
    fun start() {
        gateway.start()
    }

    @After
    fun stop() {
        gateway.stop()
        // the About screen's callback ends the process when the environment is switched
        DevelopManager.instance.callback = null
    }

    private fun mineTab(): ActivityController<MainTabActivity> {
        // Set before the activity is built so that it is already in force during setup.
        EnvConfig.setNativeEnv(true)
        val controller = Robolectric.buildActivity(MainTabActivity::class.java).setup()
        // The tab switch posts work to the main looper; idling runs it so the Mine page exists
        // before the caller looks up its views.
        controller.get().findViewById<View>(R.id.tab_main_me).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Returns the Intent the click started, or null if none; nextStartedActivity also takes it off
     * the shadow's queue, so each call sees only later starts.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    private fun Intent?.webUrl(): String? {
        // A null intent fails this check too, before any url is read.
        assertEquals(WebActivity::class.java.name, this?.component?.className)
        return this?.getStringExtra("url")
    }

    @Test
    fun mineTabShowsHeaderGridAndLinks() {
        val controller = mineTab()
        val activity = controller.get()
        val grid = activity.findViewById<RecyclerView>(R.id.mine_function)
        // Logged out, the grid fills one row: three cells across three spans.
        await { grid.childCount == 3 }
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertTrue(visibleTexts(activity).containsAll(listOf("登录/注册", "我的账单", "交易记录", "我的消息")))
        // The bank-card row stays hidden until there is a logged-in user.
        assertFalse(activity.findViewById<View>(R.id.mine_cards).isShown)

        gateway.login("13800000001")
        // back from the login screen: the header follows the login, the credit rows the credit status
        controller.pause().resume()
        // Waits for the reload that the resume triggers instead of asserting at once.
        await { activity.findViewById<View>(R.id.mine_cards).isShown }
        // The phone number 13800000001 shows masked as 138****0001, keeping the first three and
        // last four digits.
        assertTrue(visibleTexts(activity).containsAll(listOf("138****0001", "我的银行卡", "提额资料")))
        assertFalse(activity.findViewById<View>(R.id.mine_login_desc).isShown)

        // The first grid cell opens a native screen, while the card and help rows open WebActivity
        // with their configured urls.
        grid.getChildAt(0).performClick()
        assertEquals(MyBillActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(UrlConfig.getUrl("url_bank_card_list"), activity.click(R.id.mine_cards).webUrl())
        assertEquals(UrlConfig.getUrl("url_help"), activity.click(R.id.mine_help).webUrl())
    }

    @Test
    fun vipCardOffersTheRightsAndShowsMembership() {
        // Logged in before the tab is built, with a number the gateway serves as a non-member.
        gateway.login("13800000005")
        val activity = mineTab().get()
        await { activity.findViewById<View>(R.id.cont_vip).isShown }
        assertEquals("300", activity.findViewById<TextView>(R.id.tv_vip_desc).text.toString())
        assertFalse(activity.findViewById<View>(R.id.img_check).isShown)
        assertFalse(activity.findViewById<View>(R.id.mine_vip).isShown)
        // For a non-member the buy button leads to the VIP intro page.
        assertEquals(UrlConfig.getUrl("URL_VIP_INTRO"), activity.click(R.id.btn_buy).webUrl())

        // a member: the card says so and "my VIP" opens the member page
        UserManager.getInstance().logout()
        // Logout hides the card with no pause or resume, so the tab follows the user's state by
        // itself.
        await { !activity.findViewById<View>(R.id.cont_vip).isShown }
        gateway.login("13800000001")
        await { activity.findViewById<View>(R.id.mine_vip).isShown }
        // The check mark appears only once a member is logged in.
        assertTrue(activity.findViewById<View>(R.id.img_check).isShown)
        assertEquals(UrlConfig.getUrl("URL_MY_VIP"), activity.click(R.id.mine_vip).webUrl())
    }

    @Test
    fun aboutShowsVersionLinksAndDeveloperScreen() {
        // Set before the tab starts so the device id the developer screen shows later is a known
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val mine = mineTab().get()
        // Waits for the grid to load so the About click acts on a settled page.
        await { mine.findViewById<RecyclerView>(R.id.mine_function).childCount == 3 }
        // Robolectric only records started Intents, so the About screen is built by hand from the
        // Intent the row click produced.
        val about = Robolectric.buildActivity(AboutActivity::class.java, mine.click(R.id.mine_about)).setup().get()
        assertTrue(visibleTexts(about).contains("当前版本号: V1.4.9"))
        assertEquals(UrlConfig.getUrl("url_about"), about.click(R.id.about_us).webUrl())
        assertEquals(UrlConfig.getUrl("url_privacy"), about.click(R.id.about_privacy).webUrl())

        // outside PRD the entry shows at once
        val develop = Robolectric.buildActivity(DevelopActivity::class.java, about.click(R.id.ui_develop_enter)).setup().get()
        // Joined with newlines so the check below can require the environment name, url and tag to
        // sit in adjacent views in that order.
        val texts = visibleTexts(develop).joinToString("\n")
        // the URL this environment is set to, and the device id (no push registration here)
        assertTrue(texts, texts.contains("DEV\nhttp://127.0.0.1:${gateway.port}/gateway/fcpGateway\ntag:"))
        assertTrue(texts, texts.contains("设备id: a1b2c3"))
        assertTrue(develop.findViewById<SwitchCompat>(R.id.ui_tes_switch).isChecked)

        // the URL and tag of the current environment
        develop.findViewById<View>(R.id.ui_tes_desc).performClick()
        // The latest dialog is the one the click just opened.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.ui_env_edit_tag).setText("t1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the positive button's work on the main looper finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("t1", RuntimeManager.environment.getTag())
        assertTrue(visibleTexts(develop).contains("http://127.0.0.1:${gateway.port}/gateway/fcpGateway\ntag:t1"))
        // Setting the tag leaves the url as it was.
        assertEquals("http://127.0.0.1:${gateway.port}/gateway/fcpGateway", RuntimeManager.environment.getUrl())

        // the HTTP log holds the requests made so far
        val log = Robolectric.buildActivity(DevelopHttpLogActivity::class.java, develop.click(R.id.ui_http_enter)).setup().get()
        val list = log.findViewById<ListView>(R.id.ui_httplog_content)
        // Each row is built through the adapter and its texts are searched for the page-info call
        // the tab made, without depending on which rows are laid out.
        assertTrue((0 until list.adapter.count).any { list.adapter.getView(it, null, list).let { TestGateway.texts(it) }.contains("appPageAPI.queryPageInfo") })
    }

    @Test
    fun hiddenDeveloperEntryNeedsTapsAndPassword() {
        // In PRD the developer entry starts hidden until the tap gesture and a password unlock it.
        RuntimeManager.environment.env = Environment.PRD
        // A wrong password, then the right one, each on a fresh About screen so the first attempt
        // leaves no state behind.
        for (password in listOf("123456", "888888")) {
            val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
            val enter = about.findViewById<View>(R.id.ui_develop_enter)
            assertFalse(enter.isShown)
            // three left, four right, three left
            repeat(3) { about.findViewById<View>(R.id.ui_develop_left).performClick() }
            repeat(4) { about.findViewById<View>(R.id.ui_develop_right).performClick() }
            repeat(3) { about.findViewById<View>(R.id.ui_develop_left).performClick() }
            // The ten taps in that order open a dialog whose whole view is the password field.
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the second password makes the entry visible.
            assertEquals(password == "888888", enter.isShown)
            if (enter.isShown) {
                // PRD has no URL of its own set: its default shows
                val develop = Robolectric.buildActivity(DevelopActivity::class.java, about.click(R.id.ui_develop_enter)).setup().get()
                assertTrue(visibleTexts(develop).contains("https://finance-gateway.example/fcpGateway\ntag:"))
            }
        }
    }
}
