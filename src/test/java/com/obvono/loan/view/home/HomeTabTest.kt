/*
 * Runs the Home tab of MainTabActivity against a TestGateway and reads what it shows through
 * visibleTexts. It checks the credit card for each credit status, the notice, grid and floor feed
 * with pull to refresh, and the partner lenders behind a consent dialog. Seeded phone numbers pick
 * the user and with it the credit state. openHome builds a new tab screen and waits for a given
 * text, and started() catches the screen a tap opens. Each login is left to the next step or
 * undone with UserManager.logout before another user logs in.
 */
package com.obvono.loan.view.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvono.loan.MainTabActivity
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.TestGateway.Companion.visibleTexts
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.AuthRepository
import com.obvono.loan.account.ui.PhoneLoginViewModel
import com.obvono.loan.account.ui.LoginActivity
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.view.notification.NotificationActivity
import com.obvono.loan.view.order.MyBillActivity
import com.obvono.loan.view.web.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.za.runtime.RuntimeManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Home tab as MainTabActivity shows it: credit card, feed and partner lenders (jobs 12-14). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class HomeTabTest {

    private val gateway = TestGateway()

    @Before
    fun start() {
        gateway.start()
        // Set before any test builds an activity.
        EnvConfig.setNativeEnv(true)
    }

    @After
    fun stop() = gateway.stop()

    @Test
    fun creditCardShowsTheLimitAndBorrowOpensTheLoanPage() {
        gateway.login("13800000001")
        val home = openHome { "我要借钱" in it }
        val texts = visibleTexts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("可借额度(元)", "15000.00", "当前待还订单共2笔")))
        // The card is the tap target for borrowing, and the page it opens is a web screen whose
        // url extra is the configured loan URL.
        val page = started(home) { home.findViewById<View>(R.id.iv_card_bg).performClick() }
        assertEquals(UrlConfig.getUrl("url_loan"), page.getStringExtra("url"))
        assertEquals(MyBillActivity::class.java.name,
            started(home) { home.findViewById<View>(R.id.btn_go_repay).performClick() }.component!!.className)
    }

    @Test
    fun creditCheckAnsweredWithNoDataClosesItsLoadingDialog() {
        gateway.login("13800000001")
        val home = openHome { "我要借钱" in it } as FragmentActivity
        // the gateway answers the check's credit query with success and no data
        val empty = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"resultCode":"1","success":true}""")
            }
        }
        // From here the app's requests go to this one-reply server instead of the gateway, so the
        // credit query after the tap gets success with no data.
        RuntimeManager.environment.setUrl(empty.url("/gateway/fcpGateway").toString())
        try {
            home.findViewById<View>(R.id.iv_card_bg).performClick()
            await { empty.requestCount > 0 }
            // The loading dialog is only checked once the app has no calls left in flight.
            TestGateway.awaitNoCalls()
            // The loading dialog is looked up by the tag it is shown under. No fragment under that
            // tag means it was dismissed.
            assertNull(home.supportFragmentManager.findFragmentByTag("loadingDialogFragment"))
        } finally {
            empty.shutdown()
        }
    }

    @Test
    fun creditCardFollowsEachStatus() {
        // logged out: the default offer, and a tap asks for login first
        var home = openHome { "查看额度" in it }
        assertTrue(visibleTexts(home).containsAll(listOf("最高可借额度(元)", "200,000.00")))
        home.findViewById<View>(R.id.iv_card_bg).performClick()
        val app = RuntimeEnvironment.getApplication()
        // Logged out, the tap starts LoginActivity directly on the application rather than opening
        // the credit flow.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // failed credit (4): no limit, the retry days, the reject content, whose link a tap opens
        loginWithImageCode("13800000002")
        home = openHome { "去看看其他产品" in it }
        assertTrue(visibleTexts(home).containsAll(listOf("暂无额度", "12", "天后可再申请")))
        val page = started(home) { home.findViewById<View>(R.id.iv_card_bg).performClick() }
        // The reject content's link is opened as the page's url.
        assertEquals("https://test-spare.lender.example/recommend", page.getStringExtra("url"))
        // a record at a mutually exclusive product turns the card to refused (99), with its own retry days
        UserManager.getInstance().logout()
        gateway.login("13800000003")
        // This user's retry days differ from the failed-credit user's: 20 rather than 12.
        home = openHome { it.containsAll(listOf("20", "暂无额度", "天后可再申请", "去看看其他产品")) }
        // no credit yet (0): the credit page
        UserManager.getInstance().logout()
        gateway.login("13900000009")
        home = openHome { "查看额度" in it }
        // The tap is made only once the card holds credit info, so the route reflects status 0
        // rather than the logged-out default.
        await { home.findViewById<HomeCreditCardView>(R.id.credit_card_view).creditInfo != null }
        val credit = started(home) { home.findViewById<View>(R.id.iv_card_bg).performClick() }
        assertEquals(UrlConfig.getUrl("url_credit"), credit.getStringExtra("url"))
    }

    @Test
    fun creditCardOnResumeShowsOnlyTheStateOfNow() {
        // The credit object is taken from the server's live seed. Changing it below changes what
        // the server answers next, with no restart.
        val credit = gateway.server.seed().getAsJsonArray("users").map { it.asJsonObject }
            .first { it["phone"].asString == "13800000004" }.getAsJsonObject("credit")
        // Finishing step 2 leaves two steps to go, which the card shows.
        credit.addProperty("finishedCreditStep", 2)
        gateway.login("13800000004")
        val tabs = Robolectric.buildActivity(MainTabActivity::class.java).setup()
        val home = tabs.get()
        await { "只差2步" in visibleTexts(home) }
        // the application is sent: no step is left to remind of
        credit.addProperty("creditStatus", 2)
        // A pause and resume makes the tab fetch credit again, so the card follows the changed
        // seed.
        tabs.pause().resume()
        await { "额度申请中..." in visibleTexts(home) }
        assertFalse("只差2步" in visibleTexts(home))
        // refused, then logged out
        credit.addProperty("creditStatus", 4)
        tabs.pause().resume()
        // With status 4 the card shows its ll_in_come part.
        await { home.findViewById<View>(R.id.ll_in_come).visibility == View.VISIBLE }
        UserManager.getInstance().logout()
        tabs.pause().resume()
        // Once logged out, the resumed card falls back to the default offer.
        await { "200,000.00" in visibleTexts(home) }
        // a tap asks for login: once in, the new account's credit is fetched, not the old one's acted on
        home.findViewById<View>(R.id.iv_card_bg).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // The LoginActivity's own view model is used, so the login result reaches that screen and
        // lets it finish.
        loginWithImageCode("13800000002", ViewModelProviders.of(login).get(PhoneLoginViewModel::class.java))
        await { login.isFinishing }
        // The only toast text expected after the login is the one about fetching authorisation, so
        // nothing acted on the previous account's credit.
        assertEquals(listOf("正在获取您的授权信息，请稍候"), ShadowToast.getLatestToast()?.let { TestGateway.texts(it.view) })
    }

    @Test
    fun feedShowsNoticeGridAndFloorsAndPullToRefreshAsksAgain() {
        gateway.login("13800000001")
        val home = openHome { "Alpha 信用贷" in it }
        assertTrue(visibleTexts(home).containsAll(listOf("系统将于周日02:00-04:00升级维护",
            "我的账单", "借款记录", "消息中心", "帮助中心", "精选推荐", "更多福利", "合作机构", "Beta 小额贷")))
        assertEquals("https://test-spare.lender.example/about.html/loanhelp",
            started(home) { home.findViewById<View>(R.id.iv_floor_2008_1).performClick() }.getStringExtra("url"))
        // The grid item is found by its visible label. The tap goes to the label's parent, which
        // holds the click handler.
        val grid = views(home.window.decorView, R.id.tv_func).first { (it as TextView).text == "我的账单" }
        assertEquals(MyBillActivity::class.java.name,
            started(home) { (grid.parent as View).performClick() }.component!!.className)
        assertEquals(NotificationActivity::class.java.name,
            started(home) { home.findViewById<View>(R.id.iv_home_mgs).performClick() }.component!!.className)
        // a pull asks for every part again, and the spinner stops when the floors are back
        val floors = gateway.server.calls(FLOORS)
        val notices = gateway.server.calls("userAPI.queryBankMessage")
        val refresh = home.findViewById<SmartRefreshLayout>(R.id.home_refresh)
        refresh.autoRefresh()
        await {
            // Each check runs the looper 100 ms so that the refresh layout's animation can settle
            // to None.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            gateway.server.calls(FLOORS) > floors && refresh.state == RefreshState.None
        }
        // The notices are asked for exactly once more by the pull.
        assertEquals(notices + 1, gateway.server.calls("userAPI.queryBankMessage"))
    }

    @Test
    fun partnerAfterConsentSendsUnionLoginAndOpensItsUrl() {
        gateway.login("13800000001")
        val home = openHome { "Alpha 信用贷" in it }
        // The first two visible go-loan buttons, in layout order, belong to the two seeded
        // partners.
        val (alpha, beta) = views(home.window.decorView, R.id.tv_go_loan)
        alpha.performClick()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        // "later" keeps no consent: the next tap asks again
        consent.findViewById<View>(R.id.privacy_bottom_desc).performClick()
        // The looper is idled so that the dismissal has run before the next tap.
        shadowOf(Looper.getMainLooper()).idle()
        alpha.performClick()
        // A new dialog instance is shown, so declining stored no consent.
        assertTrue(ShadowDialog.getLatestDialog() !== consent && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.privacy_agree).performClick()
        val url = started(home) { alpha.performClick() }.getStringExtra("url")!!
        // The union token is appended after flowNo, so only the fixed prefix is matched.
        assertTrue(url, url.startsWith("https://h5.alpha-lender.example/union/entry?flowNo=F1001&unionToken="))
        // a partner without union login opens its own link, with no second consent
        assertEquals("https://m.microloan.example/beta", started(home) { beta.performClick() }.getStringExtra("url"))
    }

    /** This user is always asked for an image code before an SMS code. */
    private fun loginWithImageCode(phone: String, model: PhoneLoginViewModel = PhoneLoginViewModel()) {
        // The image code is fetched first, and the SMS request carries it, read back from the
        // server once issued.
        AuthRepository().fetchImageCode("0", phone)
        await { gateway.server.imageCode(phone) != null }
        AuthRepository().sendOtp("0", phone, gateway.server.imageCode(phone))
        await { gateway.server.smsCode(phone, "0") != null }
        // observeForever makes the returned LiveData active without a lifecycle owner. The login
        // is only checked through UserManager.
        model.login(phone, gateway.server.smsCode(phone, "0"), null).observeForever { }
        await { UserManager.getInstance().isLoggedIn }
    }

    /**
     * Builds a new MainTabActivity each call and waits until its visible texts satisfy ready.
     */
    private fun openHome(ready: (List<String>) -> Boolean): Activity {
        val home = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        await { ready(visibleTexts(home)) }
        return home
    }

    /** The activity that the action starts from the screen. */
    private fun started(activity: Activity, action: () -> Unit): Intent {
        // Drains every start already queued, so an earlier start cannot be taken for the one the
        // action makes.
        while (shadowOf(activity).nextStartedActivity != null) { }
        action()
        var next: Intent? = null
        // The start may come after asynchronous work, so this polls until one is queued.
        await { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    companion object {
        const val FLOORS = "recommendContentAPI.queryHomePageContents"
    }

    /**
     * Depth-first search in child order for visible views with this id. A match is returned
     * without searching inside it, while a hidden match is still searched for visible children.
     */
    private fun views(view: View, id: Int): List<View> = when {
        view.id == id && view.visibility == View.VISIBLE -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), id) }
        else -> emptyList()
    }
}
