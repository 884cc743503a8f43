/*
 * Lists the user's bank cards as a step in trade-password identity verification. initContent sets
 * a vertical layout on the RecyclerView, then requests the card list with card type "1", bound to
 * the screen's LoadingLayout. An empty list shows an empty-state message; otherwise
 * BankCardAdapter fills the list. Like the identity screen, it registers on EventBus and closes
 * itself when the trade-password completion event arrives.
 */
package com.obvono.loan.view.tradepwd

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.za.network.http.ApiClient
import com.obvono.loan.R
import com.obvono.loan.router.EventMessage
import com.obvono.loan.tools.ListHelper
import com.obvono.loan.view.bankcard.api.BankCardListRequest
import com.obvono.loan.view.bankcard.model.BankCardListModel
import com.obvono.loan.view.tradepwd.adapter.BankCardAdapter
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.widget.loading.LoadingLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TradePwdBankVerifyActivity : BaseToolBarActivity() {

    companion object Starter {
        fun start(activity: BaseActivity, verifyToken: String) {
            val intent = Intent(activity, TradePwdBankVerifyActivity::class.java)
            intent.putExtra("verifyToken", verifyToken)
            activity.launchIntent(intent)
        }
    }

    override fun initContent() {
        RecyclerViewLayouts.setVerticalLayout(findViewById<RecyclerView>(R.id.rv_bank_list))
        var request: BankCardListRequest = BankCardListRequest(object : ApiClient.DataParser<BankCardListModel>() {
            override fun onData(data: BankCardListModel?, header: ApiClient.ResponseHeaders) {
                // data?. guards against a null response. The card list is checked with
                // ListHelper.isEmpty before any adapter is created, so an empty result never
                // reaches BankCardAdapter.
                if (ListHelper.isEmpty(data?.bankCardList)) {
                    findViewById<LoadingLayout>(R.id.loadingLayout).showEmpty("没有绑借记卡")
                } else {
                    findViewById<RecyclerView>(R.id.rv_bank_list).adapter = BankCardAdapter(this@TradePwdBankVerifyActivity, data?.bankCardList)
                }
            }
        }, VerifyErrorCallback())
        request.bankCardType = "1"
        request.bindLoadingLayout(findViewById<LoadingLayout>(R.id.loadingLayout))

        // Registered here and unregistered in onDestroy, so the completion event posted by the
        // trade-password flow can close this screen.
        EventBus.getDefault().register(this)
    }

    class VerifyErrorCallback : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
        }
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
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
        return R.layout.trade_pwd_bank_verify_layout
    }
}
