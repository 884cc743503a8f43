/*
 * Drives the app's start-up path against the local gateway, one fresh install per test. Each test
 * builds the launcher or the tab activity, then follows the chain of started screens: nextStarted
 * waits on the main looper for the next intent the shadow application recorded, and open checks
 * that intent's target class before building that activity. Timed steps, such as the ad countdown
 * and the mode switch's wait, are moved on with the looper's virtual clock through idleFor.
 * Network answers are waited for with TestGateway.await, which polls in real time. The gateway
 * starts before each test and stops after it, so calls still under way end within their own test.
 */
package com.obvono.loan

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.view.dialog.RealNameDialogHelper
import com.obvono.loan.view.splash.GuideActivity
import com.obvono.loan.view.splash.PermissionActivity
import com.obvono.loan.view.web.WebActivity
import com.za.common.util.PreferenceStore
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start: launcher, mode switch, splash ad, first-run screens, the tab shell and its start-up dialogs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * JUnit makes a new StartTest for every test method, so each test gets its own server and
     * port.
     */
    private val gateway = TestGateway()
    /**
     * The test's Robolectric application; shadowOf(app) keeps the queue of activities it was asked
     * to start.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // Starting also points the app's environment and the JVM proxy at the server, so it must
        // run before any activity is built.
        gateway.start()
    }

    @After
    fun stopServer() = gateway.stop()

    @Test
    @Config(qualifiers = "w320dp-h700dp")
    fun firstLaunchShowsPermissionNoticeThenGuideThenTabs() {
        // launch returns once the layout with the skip button is in place, which happens after the
        // server's mode switch has been read.
        val main = launch()
        // On a first run the permission notice comes before any ad, and MainActivity finishes
        // behind it.
        val notice = open(nextStarted(), PermissionActivity::class.java)
        // the server's switch chose native mode, and the config is on record
        assertTrue(EnvConfig.isNativeEnv() && EnvConfig.recordStore.readRecorded())
        assertTrue(main.isFinishing)
        assertTrue("权限使用说明" in TestGateway.visibleTexts(notice))
        notice.findViewById<View>(R.id.btn_ok).performClick()
        // The cast is needed to reach pageViews, which the plain Activity returned by open does
        // not have.
        val guide = open(nextStarted(), GuideActivity::class.java) as GuideActivity
        // a 700x320 screen is over twice as tall as wide: the long pictures
        assertEquals(4, guide.pageViews.size)
        // createdFromResId records which drawable resource the page's picture was inflated from,
        // so it tells the long set from the normal one.
        assertEquals(R.drawable.img_guid_index_1_long,
            shadowOf((guide.pageViews[0] as ImageView).drawable).createdFromResId)
        // The last of the four pages leaves the guide, and the tabs are started next.
        guide.pageViews[3].performClick()
        val tabs = open(nextStarted(), MainTabActivity::class.java) as FragmentActivity
        // The !! fails the test at once if the home fragment was never added under its tag.
        assertTrue(tabs.supportFragmentManager.findFragmentByTag("TAG_HOME")!!.isVisible)
        // both first-run screens are shown once
        assertTrue(PreferenceStore.getBoolean("has_show_permission") && PreferenceStore.getBoolean("has_show_introduce"))
    }

    @Test
    fun laterLaunchShowsAdWithCountdownThenTabs() {
        // With both first-run flags stored, launch skips the notice and the guide and goes
        // straight to the ad.
        shownBefore()
        // The login comes before launch, so the start-up report checked at the end is sent for a
        // logged-in user.
        gateway.login("13800000001")
        val main = launch()
        val skip = main.findViewById<android.widget.Button>(R.id.btn_skip)
        // The skip button only becomes visible after the ad's data has arrived from the server.
        TestGateway.await { skip.visibility == View.VISIBLE }
        // a 320 px wide screen gets the first picture
        assertTrue(main.findViewById<SimpleDraweeView>(R.id.img_ad).controller.toString().contains("splash_720x1280.png"))
        // The countdown starts at 3 and drops by one per second of looper time: after 1 s it reads
        // 2, and another 2.5 s takes the total to 3.5 s, past the end at 3 s, so the tabs are
        // started.
        TestGateway.await { skip.text == "跳过3" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("跳过2", skip.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals(MainTabActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(main.isFinishing)
        // the logged-in start was reported
        TestGateway.await { "behaviorEventAPI.appEventReport -> 1" in gateway.server.answered() }
    }

    @Test
    fun tappingTheAdOpensTheTabsThenItsLink() {
        shownBefore()
        val main = launch()
        val ad = main.findViewById<SimpleDraweeView>(R.id.img_ad)
        // The ad's click listener is attached only after its data arrives, so clicking earlier
        // would do nothing.
        TestGateway.await { ad.hasOnClickListeners() }
        ad.performClick()
        // the last started first: the link's page over the tabs
        val web = nextStarted()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The link and its host come from the ad config the server answers with.
        assertEquals("https://test-spare.lender.example/activity/spring", web.getStringExtra("url"))
        assertEquals(MainTabActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun withoutTheServerSwitchInTimeTheStoredFlutterModeStays() {
        // With the server stopped before launch, the mode switch can never arrive.
        gateway.stop()
        // settle is false because the skip button never appears on this path, and waiting for it
        // would time out after 30 s.
        val main = launch(settle = false)
        // 2.5 s of looper time lets every start-up timer up to that length fire; afterwards
        // nothing has been started and MainActivity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertFalse(EnvConfig.isNativeEnv())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(main.isFinishing)
        // The layout shown in Flutter mode has no skip button at all, so the lookup gives null.
        assertNull(main.findViewById<View>(R.id.btn_skip))
        // the native tabs close at once in Flutter mode
        assertTrue(Robolectric.buildActivity(MainTabActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun dialogQueueShowsPrivacyFirstAndTheNextOnlyAfterConsent() {
        gateway.login("13800000004")
        // Native mode is set directly because no MainActivity runs here to read the switch, and in
        // Flutter mode the tabs would finish at once.
        EnvConfig.setNativeEnv(true)
        val tabs = Robolectric.buildActivity(MainTabActivity::class.java, Intent(app, MainTabActivity::class.java)).setup().get()
        // privacy_state is never stored on this fresh install, so the consent dialog is the first
        // one shown.
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue("个人信息保护提示" in texts(privacy))
        // the upgrade and the server's pop-up arrive and wait behind the consent
        TestGateway.await { gateway.server.answered().containsAll(listOf("noahMessageAPI.queryVersionInfo -> 1", "appPopAPI.popUpShow -> 1")) }
        // Half a second of real time lets answers already in transit reach the queue before only
        // the privacy dialog is checked to be open.
        waitFor(500)
        // getShownDialogs also keeps dialogs that were later closed, so only the ones still
        // showing are compared.
        assertEquals(listOf(privacy), ShadowDialog.getShownDialogs().filter { it.isShowing })
        click(privacy, R.id.privacy_agree)
        // optional upgrade: it can be closed
        val upgrade = ShadowDialog.getLatestDialog()
        assertTrue("发现新版本" in texts(upgrade))
        click(upgrade, R.id.upgrade_close)
        val reminder = ShadowDialog.getLatestDialog()
        assertTrue(texts(reminder).containsAll(listOf("身份证信息更新", "身份证已过有效期，请重新上传")))
        click(reminder, R.id.btn_close)
        // once a day
        assertNull(RealNameDialogHelper().createRealNameDialog(tabs))
        val tips = ShadowDialog.getLatestDialog()
        assertEquals(listOf("温馨提示", "请按时还款，保持良好信用记录", "我知道了"), texts(tips))
        click(tips, R.id.tip_btn)
        // After the last button, every dialog of the queue has been closed.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun tabsSwitchAndBackTwiceExits() {
        // Storing consent up front skips the privacy dialog, so no dialog covers the tab bar.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_state", true).commit()
        EnvConfig.setNativeEnv(true)
        // zaloan://nativehome, the link JumpManager opens, reaches the tabs
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zaloan://nativehome"))
        // resolveActivity checks the manifest's intent filter, so the scheme really maps to the
        // tab activity.
        val info = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(MainTabActivity::class.java.name, info.name)
        // setClassName makes the intent explicit for Robolectric, while the tabs still get the
        // link's data.
        val tabs = Robolectric.buildActivity(MainTabActivity::class.java, link.setClassName(app, info.name)).setup().get()
        val fragments = tabs.supportFragmentManager
        tabs.findViewById<View>(R.id.tab_main_me).performClick()
        // The tab switch runs as a fragment transaction posted to the main looper, so the looper
        // is idled before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragments.findFragmentByTag("TAG_ME")!!.isVisible && !fragments.findFragmentByTag("TAG_HOME")!!.isVisible)
        // back on Mine returns to Home; on Home the first back warns, the second within 2 s exits
        back(tabs)
        assertTrue(fragments.findFragmentByTag("TAG_HOME")!!.isVisible)
        // A back press on Mine only switches the tab back, so no warning toast appears yet.
        assertNull(ShadowToast.getTextOfLatestToast())
        back(tabs)
        // The toast is shown from a timer, so it is waited for instead of being read at once.
        TestGateway.await { ShadowToast.getTextOfLatestToast() == "再点一次退出" }
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        back(tabs)
        // No looper time passes between the two presses, so the second one lands inside the 2 s
        // window and ends the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backTwiceExitsAlsoFromTabsRecreatedOnMine() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_state", true).commit()
        EnvConfig.setNativeEnv(true)
        // The controller is kept so the same activity can be recreated with its saved state.
        val controller = Robolectric.buildActivity(MainTabActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tab_main_me).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // a rotation: the tabs come back on Mine, with their fragments restored by tag
        val tabs = controller.recreate().get()
        // The restored fragments are shown through the looper, so it is idled before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = tabs.supportFragmentManager
        assertTrue(fragments.findFragmentByTag("TAG_ME")!!.isVisible && !fragments.findFragmentByTag("TAG_HOME")!!.isVisible)
        back(tabs)
        assertTrue(fragments.findFragmentByTag("TAG_HOME")!!.isVisible && !fragments.findFragmentByTag("TAG_ME")!!.isVisible)
        // The first back press on Home only warns; the second one, with no time passing in
        // between, exits.
        back(tabs)
        back(tabs)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /** The first-run screens were seen on an earlier launch. */
    private fun shownBefore() {
        // These are the same stores FreshProcess clears, so the flags only hold for this test.
        PreferenceStore.putBoolean("has_show_permission", true)
        PreferenceStore.putBoolean("has_show_introduce", true)
    }

    private fun launch(settle: Boolean = true): Activity {
        // The launcher action and category make the intent match a tap on the home screen icon.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // the server's switch: the splash
        if (settle) TestGateway.await { main.findViewById<View>(R.id.btn_skip) != null }
        return main
    }

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns from the queue, so every call gives
        // the following one; the condition keeps it in next as a side effect.
        TestGateway.await { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun open(intent: Intent, type: Class<out Activity>): Activity {
        // The !! fails the test if the started intent was implicit and so named no class.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Lets the network's answers in transit land. */
    private fun waitFor(millis: Long) {
        // The real clock is used because network threads run in real time, not on the looper's
        // virtual clock; await idles the looper meanwhile.
        val end = System.currentTimeMillis() + millis
        TestGateway.await { System.currentTimeMillis() >= end }
    }

    /**
     * The dialog's decor view holds its whole layout, and !! fails on a dialog that has no window.
     */
    private fun texts(dialog: Dialog) = TestGateway.texts(dialog.window!!.decorView)

    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        // Idling lets the dialog queue show its next dialog before the caller reads
        // getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun back(activity: Activity) {
        // The down and up events are both sent, as a device does, so handlers on either one run.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
