/*
 * Collects a bank card number, the cardholder's name and an ID number to verify identity before a
 * trade password reset. Entry is through Starter.start, which passes the verify token plus the
 * bank name and card holder shown in the field hints. A TextWatcher shared by the three fields
 * keeps the next button enabled only when all of them are non-empty. Tapping the button builds a
 * VerifyIdentityRequest whose success handler calls TradePwdSettingActivity.startForget with the
 * same token. The activity registers on EventBus, closes itself on the trade-password completion
 * event, and unregisters in onDestroy.
 */
package com.obvono.loan.view.tradepwd

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.za.network.http.ApiClient
import com.obvono.loan.R
import com.obvono.loan.router.EventMessage
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.view.tradepwd.request.VerifyIdentityRequest
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TradePwdBankAndIDVerifyActivity : BaseToolBarActivity() {

    companion object Starter {
        /**
         * The extra keys written here must match the ones read in initContent.
         */
        fun start(activity: BaseActivity, verifyToken: String?, bankName: String?, cardAuthor: String?) {
            val intent = Intent(activity, TradePwdBankAndIDVerifyActivity::class.java)
            intent.putExtra("verifyToken", verifyToken)
            intent.putExtra("key_bank_name", bankName)
            intent.putExtra("key_card_author", cardAuthor)
            activity.launchIntent(intent)
        }
    }

    override fun initContent() {
        // All three extras must be present. An absent one yields null, and assigning null to a
        // non-null String throws at this point.
        val verifyToken: String = intent.getStringExtra("verifyToken")
        val bankName: String = intent.getStringExtra("key_bank_name")
        val cardAuthor: String = intent.getStringExtra("key_card_author")

        findViewById<AppCompatEditText>(R.id.edit_card).hint = "请输入${bankName}卡号"
        findViewById<AppCompatEditText>(R.id.edit_name).hint = "$cardAuthor(请输入完整姓名)"

        findViewById<AppCompatEditText>(R.id.edit_card).addTextChangedListener(inputWatcher)
        findViewById<AppCompatEditText>(R.id.edit_name).addTextChangedListener(inputWatcher)
        findViewById<AppCompatEditText>(R.id.edit_identity).addTextChangedListener(inputWatcher)

        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            // On success the token is passed on to the password settings screen. Errors are shown
            // as a toast by VerifyErrorCallback.
            val request = VerifyIdentityRequest(object : ApiClient.DataParser<String>() {
                override fun onData(data: String?, header: ApiClient.ResponseHeaders) {
                    TradePwdSettingActivity.startForget(this@TradePwdBankAndIDVerifyActivity, verifyToken)
                }
            }, VerifyErrorCallback())
            request.setCardNo(findViewById<AppCompatEditText>(R.id.edit_card).text.toString())
            request.setUserName(findViewById<AppCompatEditText>(R.id.edit_name).text.toString())
            // The verify token received at start is sent as the verify code.
            request.setVerifyCode(verifyToken)
            request.setCertNo(findViewById<AppCompatEditText>(R.id.edit_identity).text.toString())
            request.bindLoadingDialog(LoadingDialogHelper(this))
        }

        // Pairs with the unregister call in onDestroy. Without this registration, onEvent would
        // never receive the completion event.
        EventBus.getDefault().register(this)
    }

    class VerifyErrorCallback : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
            ToastHelper.show(error.message)
        }
    }

    // Enables the next button only when card number, name and ID number are all filled in
    private val inputWatcher: TextWatcher = object : TextWatcher {
        // Re-reads all three fields on every change to any one of them, so clearing a single field
        // disables the button again.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val enabled = !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.edit_card).text)
                    && !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.edit_name).text)
                    && !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.edit_identity).text)
            findViewById<TextView>(R.id.btn_next).isEnabled = enabled
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        // Any other event id is ignored.
        if (event.eventId == "event_trade_pwd_opera_action") {
            closeActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getToolBarTitle(): String {
        return "身份验证"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.trade_pwd_bank_id_verify_layout
    }
}
