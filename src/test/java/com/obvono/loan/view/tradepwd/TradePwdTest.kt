/*
 * Drives the trade-password screens end to end in Robolectric against a TestGateway that each test
 * instance starts and @After stops. open builds an activity from an intent, and next waits for the
 * screen an activity starts and opens it, so each test walks a chain of pages: SMS code, an
 * optional card and identity check, then the two password entries. Conditions that depend on a
 * server answer are waited for with await, not asserted at once. Each success path ends by asking
 * the server through VerifyPasswordRequest whether the new password is accepted, so the result is
 * checked beyond the screens.
 */
package com.obvono.loan.view.tradepwd

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.view.tradepwd.request.VerifyPasswordRequest
import com.za.network.http.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TradePwdTest {

    /**
     * Started as the field is initialised; JUnit makes one instance per test, so each test gets
     * its own running gateway.
     */
    private val gateway = TestGateway().start()

    @After
    fun stop() = gateway.stop()

    /**
     * Reads the latest toast through its view's R.id.message TextView, not through
     * getTextOfLatestToast; a missing toast, view or TextView gives null, so awaitToast simply
     * keeps waiting.
     */
    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()

    private fun awaitToast(text: String) = await { toast() == text }

    /**
     * Builds the class named in the intent's component and runs it through setup with that intent;
     * the intent must be explicit or the !! throws.
     */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The next screen the activity starts, opened as the system would. */
    private fun next(from: Activity): Activity {
        // Peeks so the queued start stays in place for the consuming call below.
        await { shadowOf(from).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue, so a second next on the same
        // activity waits for a further start.
        return open(shadowOf(from).nextStartedActivity)
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * performClick returns true only when a click listener ran, so a view with no handler fails
     * the test here.
     */
    private fun click(activity: Activity, id: Int) = assertTrue(activity.findViewById<View>(id).performClick())

    /** The SMS page: the code is sent on open, "Next" waits for 4 characters, then the code is checked. */
    private fun passOtp(otp: Activity, phone: String): Activity {
        // The code is sent when the page opens, so waiting until the server holds one for this
        // phone shows the request went out.
        await { gateway.server.smsCode(phone, "3") != null }
        assertFalse(otp.findViewById<View>(R.id.tv_get_verify_code).isEnabled) // counting down
        assertFalse(otp.findViewById<View>(R.id.btn_next).isEnabled)
        // The code typed is the one the server sent, read back with the same arguments.
        type(otp, R.id.et_verify_code, gateway.server.smsCode(phone, "3"))
        click(otp, R.id.btn_next)
        return next(otp)
    }

    /** The two entries; returns the confirm page after the second one is submitted. */
    private fun enterTwice(setting: Activity, first: String, second: String): Activity {
        // No click is made on the first page: typing alone must start the confirm page, which next
        // waits for.
        type(setting, R.id.edit_pwd, first)
        val ensure = next(setting)
        type(ensure, R.id.edit_pwd, second)
        // Only the confirm page has a Next click; callers check the outcome through toasts and
        // finishing state.
        click(ensure, R.id.btn_next)
        return ensure
    }

    /**
     * answer stays null until a callback runs: the data callback sets true, the error callback
     * false, so await blocks until the request completes and the !! relies on that.
     */
    private fun serverAccepts(password: String): Boolean {
        var answer: Boolean? = null
        VerifyPasswordRequest(object : ApiClient.DataParser<String>() {
            override fun onData(data: String?, headers: ApiClient.ResponseHeaders) { answer = true }
        }, object : ApiClient.ResultCallback() {
            override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) { answer = false }
        }).apply { setPassword(password) }.loadData()
        await { answer != null }
        return answer!!
    }

    @Test
    fun setFirstPasswordThenVerifyIt() {
        // The account used for the path where no password is set yet.
        gateway.login("13800000003")
        val app = RuntimeEnvironment.getApplication()
        // what the personal centre's password row starts when no password is set
        val otp = open(Intent(app, TradePwdOtpVerifyActivity::class.java))
        val setting = passOtp(otp, "13800000003")
        val ensure = enterTwice(setting, "135790", "135790")
        awaitToast("交易密码设置成功")
        // All three screens finish once the password is set, so none is left to go back to.
        assertTrue(otp.isFinishing && setting.isFinishing && ensure.isFinishing)
        // The OTP screen, the one the caller started, returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(otp).resultCode)
        assertTrue(serverAccepts("135790"))
    }

    @Test
    fun changeRefusesWrongCurrentPasswordThenChanges() {
        // This account already has a password, 147258 as the later steps show.
        gateway.login("13800000001")
        val main = Robolectric.buildActivity(TradePwdMainActivity::class.java).setup().get()
        // Changing starts with a check of the current password, with no SMS step.
        click(main, R.id.rl_update_pwd)
        val verify = next(main)
        // No click follows: six digits are checked as soon as they are typed, and a wrong entry
        // shows the toast and clears the field.
        type(verify, R.id.edit_pwd, "258147")
        awaitToast("交易密码错误")
        assertEquals("", verify.findViewById<EditText>(R.id.edit_pwd).text.toString())
        // The right password starts the setting screen and finishes the verify screen.
        type(verify, R.id.edit_pwd, "147258")
        val setting = next(verify)
        assertTrue(verify.isFinishing)
        val ensure = enterTwice(setting, "246801", "246801")
        awaitToast("交易密码设置成功")
        assertTrue(setting.isFinishing && ensure.isFinishing)
        assertTrue(serverAccepts("246801"))
        // After the change the old password is refused.
        assertFalse(serverAccepts("147258"))
    }

    @Test
    fun resetWithCardAndIdentityCatchingMismatchedEntries() {
        gateway.login("13800000001")
        val main = Robolectric.buildActivity(TradePwdMainActivity::class.java).setup().get()
        // The forgot route goes SMS, card choice, identity check, then the two entries.
        click(main, R.id.rl_forgot_pwd)
        val otp = next(main)
        val cards = passOtp(otp, "13800000001")
        val list = cards.findViewById<RecyclerView>(R.id.rv_bank_list)
        await { list.adapter?.itemCount == 2 } // the two debit cards, not the credit card
        // RecyclerView creates rows only during layout, so it is measured and laid out at 480×800
        // before getChildAt can return the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals("工商银行", list.getChildAt(0).findViewById<TextView>(R.id.tv_bank_name).text)
        assertTrue(list.getChildAt(0).findViewById<android.widget.ImageView>(R.id.iv_bank_logo).drawable != null)
        assertTrue(list.getChildAt(0).performClick())
        val identity = next(cards)
        // The card field's hint names the chosen bank and the card's last four digits.
        assertEquals("请输入工商银行(尾号3445)卡号", identity.findViewById<EditText>(R.id.edit_card).hint)
        type(identity, R.id.edit_card, "6222020200112233445")
        type(identity, R.id.edit_name, "张伟")
        // Next stays disabled until the identity number is filled as well as card and name.
        assertFalse(identity.findViewById<View>(R.id.btn_next).isEnabled)
        type(identity, R.id.edit_identity, "110101199003071234")
        click(identity, R.id.btn_next)
        val setting = next(identity)
        // a mismatch is caught on the phone: had it been sent, the code would be used up
        val ensure = enterTwice(setting, "135790", "135791")
        // The mismatch toast appears and the confirm entry is cleared, leaving the user on the
        // confirm page to type again.
        awaitToast("两次输入不一致，请重新输入")
        assertEquals("", ensure.findViewById<EditText>(R.id.edit_pwd).text.toString())
        type(ensure, R.id.edit_pwd, "135790")
        click(ensure, R.id.btn_next)
        awaitToast("交易密码设置成功")
        // Every screen of the route finishes, from the OTP page to the confirm page.
        assertTrue(otp.isFinishing && cards.isFinishing && identity.isFinishing && setting.isFinishing && ensure.isFinishing)
        assertTrue(serverAccepts("135790"))
    }

    @Test
    fun harmlessMistakes() {
        gateway.login("13800000003")
        val app = RuntimeEnvironment.getApplication()
        val otp = open(Intent(app, TradePwdOtpVerifyActivity::class.java).putExtra("bizFrom", "forgetTradePwd"))
        await { gateway.server.smsCode("13800000003", "3") != null }
        // A wrong code gives the error toast and no next screen.
        type(otp, R.id.et_verify_code, "0000")
        click(otp, R.id.btn_next)
        awaitToast("验证码错误")
        assertTrue(shadowOf(otp).peekNextStartedActivity() == null)
        // no debit card
        val cards = open(Intent(app, TradePwdBankVerifyActivity::class.java).putExtra("verifyToken", "0000"))
        await { TestGateway.visibleTexts(cards).contains("没有绑借记卡") }
        // an invalid password stays on the first entry
        val setting = open(Intent(app, TradePwdSettingActivity::class.java).putExtra("verifyToken", "0000"))
        // Typing 111111 clears the field instead of starting the confirm page.
        type(setting, R.id.edit_pwd, "111111")
        assertEquals("", setting.findViewById<EditText>(R.id.edit_pwd).text.toString())
        assertTrue(shadowOf(setting).peekNextStartedActivity() == null)
        // back asks before leaving
        setting.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(TestGateway.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("确认放弃设置支付密码吗？"))
        assertFalse(setting.isFinishing)
    }
}
