/*
 * A home-screen card that shows the signed-in user's credit-line state and sends taps to the
 * matching next step. On ON_RESUME or refresh, a logged-in user's credit info is requested and its
 * response drives updateCardView, while a logged-out user gets the default texts; both paths then
 * request CMS content of type "3" for the two tip lines. updateCardView maps the credit status
 * onto the shared text fields, visibilities and the click listener, and for refused or failed
 * statuses it requests CMS type "2", whose first entry supplies the reject link and the button
 * text. The two responses arrive in no fixed order and write the same fields and views. A tap goes
 * through onCardClick, an optional login, and then handleCardAction, which routes on the stored
 * status.
 */
package com.obvono.loan.view.home

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.za.network.http.ApiClient
import com.za.runtime.account.AccountWrapper
import com.obvono.loan.R
import com.obvono.loan.account.UserManager
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.credit.CreditCheckManager
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.tools.GsonHelper
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.view.home.model.CmsCardInfoList
import com.obvono.loan.view.home.request.CardInfoRequest
import com.obvono.loan.view.home.request.CreditInfoRequest
import com.obvono.loan.view.order.MyBillActivity
import com.obvono.loan.widget.ZAHorProgressBar
import com.obvono.ui.BaseActivity
import com.obvono.ui.utils.DisplayUtils
import com.obvono.ui.utils.ZaxdLog

/**
 * A RelativeLayout that inflates its own layout on construction; as a LifecycleObserver, resume
 * runs on ON_RESUME of whichever Lifecycle it has been added to.
 */
class HomeCreditCardView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs),
    LifecycleObserver {
    /**
     * The last non-null credit response, or null before the first response and after a logged-out
     * resume; handleCardAction treats null as still loading.
     */
    var creditInfo: CreditInfo? = null
    /**
     * Fed to the retry progress bar after formatting to zero decimals.
     */
    var retryDaysPercentage = 0.0
    /**
     * Count of uncleared loans; only the success status sets it above zero, and any value above
     * zero shows the repay bar.
     */
    var unFinishLoan = 0
    var retryDays = 0
    /**
     * Set once in initView from the screen width, together with contHeight, and reused to size the
     * repay bar.
     */
    var cardWidth = 0
    var contHeight = 0
    /**
     * Recomputed on every updateCardView call and read only there.
     */
    private var showIncome = false
    var mContext: Context? = null
    /**
     * First entry of the latest type "2" CMS response; until one arrives it is null and the reject
     * link falls back to an empty string.
     */
    var failContentModel: CmsCardInfoList.CmsCardInfo? = null
    val DEFAULT_AMOUNT = "200,000.00"

    /**
     * These display fields persist between updates: a status branch that leaves one unassigned
     * keeps the previous value, and all of them are written to the views at the end of
     * updateCardView.
     */
    var creditAmountTitle: String = "最高可借额度(元)"
    var creditAmount: String = DEFAULT_AMOUNT
    var mBtnText: String = "查看额度"
    var fillStyle = true
    var stepNum: String = ""
    var cardLeftTip: String = "日利率低至0.015%"
    var cardRightTip: String = "3分钟放款"

    var bottomTip: String = ""
    var failDays: String = ""
    var amtFontSize = 35f

    /**
     * Sizes the card before any data arrives, so the first update draws into a correctly sized
     * layout.
     */
    init {
        mContext = context
        initView()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        ZaxdLog.debug("=============Lifecycle.Event.ON_RESUME")
        if (UserManager.getInstance().isLoggedIn) {
            requestCreditInfo()
        } else {
            // Restores the default texts and drops the stored credit data so a logged-out user
            // never sees, or taps with, the previous account's.
            creditAmountTitle = "最高可借额度(元)"
            mBtnText = "查看额度"
            cardLeftTip = "日利率低至0.015%"
            cardRightTip = "3分钟放款"
            creditAmount = DEFAULT_AMOUNT
            unFinishLoan = 0
            creditInfo = null
            updateCardView(null)
        }
        // Runs whether or not the user is logged in, right after the credit request is fired, so
        // either response may land first.
        requestCmsCardInfo("3")
    }

    /**
     * Null responses are ignored and errors are swallowed by CreditInfoLoadErrorCallback, so a
     * failed load leaves the card showing its previous state.
     */
    fun requestCreditInfo() {
        CreditInfoRequest(object :
            ApiClient.DataParser<CreditInfo>() {
            override fun onData(creditInfo: CreditInfo?, headers: ApiClient.ResponseHeaders) {
                ZaxdLog.debug("=============" + GsonHelper.toJsonString(creditInfo))
                if (creditInfo != null) {
                    this@HomeCreditCardView.creditInfo = creditInfo
                    updateCardView(creditInfo)
                }
            }
        }, CreditInfoLoadErrorCallback()).loadData()
    }

    /**
     * Only the first element of dataList is used; a null list or response changes nothing, and
     * errors go to the empty CmsCardLoadErrorCallback.
     */
    fun requestCmsCardInfo(modelType: String) {
        val request =
            CardInfoRequest(object : ApiClient.DataParser<CmsCardInfoList>() {
                override fun onData(
                    cmsCardInfoList: CmsCardInfoList?,
                    headers: ApiClient.ResponseHeaders
                ) {
                    ZaxdLog.debug("=============" + GsonHelper.toJsonString(cmsCardInfoList))
                    if (cmsCardInfoList != null && cmsCardInfoList.dataList != null) {
                        // Type "2" is the reject content: it replaces the button text on screen
                        // directly and points the income image at its link.
                        if ("2" == modelType) {
                            failContentModel = cmsCardInfoList.dataList!![0]
                            val tvBtn =
                                findViewById<TextView>(R.id.tv_btn)
                            tvBtn.text = failContentModel?.content
                            findViewById<ImageView>(R.id.iv_in_come).setOnClickListener {
                                Navigator.openWebPage(
                                    context,
                                    cmsCardInfoList.dataList!![0].labelLink ?: ""
                                )
                            }
                        } else {
                            // Tips are stored before the status check, so a later updateCardView
                            // still renders them even when the views are skipped here.
                            cardLeftTip =
                                cmsCardInfoList.dataList!![0].content ?: cardLeftTip
                            cardRightTip =
                                cmsCardInfoList.dataList!![0].bottomTitle ?: cardRightTip
                            // With an approved credit line the tip views are left as they are for
                            // now; the stored values appear on the next updateCardView.
                            if (creditInfo != null && creditInfo!!.creditStatus == CreditInfo.STATUS_SUCCESS) {
                                return
                            }

                            val tvLeftTip = findViewById<TextView>(R.id.tv_cardLeftTip)
                            tvLeftTip.text = cardLeftTip
                            val tvRightTip = findViewById<TextView>(R.id.tv_cardRightTip)
                            tvRightTip.text = cardRightTip
                        }
                    }
                }
            }, CmsCardLoadErrorCallback())
        request.modelType = modelType
        request.loadData()
    }

    /**
     * Height follows a 170:375 ratio of the screen width, e.g. a 1080 px screen gives 1080 * 170 /
     * 375 = 489 px with integer division; both views are 30 dp narrower than the screen.
     */
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.home_credit_card_layout, this)
        cardWidth = DisplayUtils.getScreenWidth()
        contHeight = cardWidth * 170 / 375
        val lp = LinearLayout.LayoutParams(
            cardWidth - DisplayUtils.dpToPx(30f),
            contHeight
        )

        findViewById<RelativeLayout>(R.id.iv_card_bg).layoutParams = lp
        findViewById<ImageView>(R.id.iv_in_come).layoutParams = lp
    }

    /**
     * Can be called with null for a logged-out user, which skips the status switch and only
     * renders the current field values.
     */
    @SuppressLint("WrongConstant")
    fun updateCardView(creditInfo: CreditInfo?) {

        // showIncome is recomputed on each call. A null call (logged out) clears it.
        if (creditInfo != null) {
            showIncome = if (creditInfo.creditStatus == CreditInfo.STATUS_FAILED) {
                true
            } else {
                if (creditInfo.mutexInfo != null) creditInfo.mutexInfo!!.isShowIncome() else false
            }
        } else showIncome = false

        // The income block is also hidden whenever the current account's userStatus is 3, even
        // when showIncome is true.
        if (showIncome && UserManager.getInstance().currentAccount?.userInfo?.userStatus != 3) {
            findViewById<LinearLayout>(R.id.ll_in_come).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_in_come).visibility = View.GONE
        }
        // Visibilities are reset on every call so that a previous refused or in-progress layout
        // never lingers; the branches below re-enable what they need.
        findViewById<RelativeLayout>(R.id.rl_card_txt).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ll_fails_percent).visibility = View.GONE
        findViewById<FrameLayout>(R.id.rl_step_num).visibility = View.GONE

        if (creditInfo != null) {
            val mutexShow = creditInfo.mutexInfo?.isShowIncome() == true
            // This mutates the passed object, which is the same instance stored in creditInfo, so
            // from then on the stored status reads as refused too.
            if (mutexShow) creditInfo.creditStatus = CreditInfo.STATUS_REFUSE
            when (creditInfo.creditStatus) {
                // With steps already done, the badge shows the remaining count, e.g. total 5 and
                // finished 2 gives 3.
                CreditInfo.STATUS_NOR -> if (creditInfo.finishedCreditStep == 0) {
                    creditAmount = DEFAULT_AMOUNT
                    mBtnText = "查看额度"
                    fillStyle = true
                    unFinishLoan = 0
                } else {
                    creditAmount = DEFAULT_AMOUNT
                    stepNum = "只差" + (creditInfo.totalCreditStep - creditInfo.finishedCreditStep) + "步"
                    mBtnText = "继续申请"
                    fillStyle = true
                    unFinishLoan = 0
                    findViewById<FrameLayout>(R.id.rl_step_num).visibility = View.VISIBLE
                    val tvStepRemind = findViewById<TextView>(R.id.tv_step_num)
                    tvStepRemind.text = stepNum
                }
                // The CMS request is async, so the button text set here can later be replaced by
                // the type "2" content; missing mutex retry values default to 0.
                CreditInfo.STATUS_REFUSE -> {
                    requestCmsCardInfo("2")
                    findViewById<RelativeLayout>(R.id.rl_card_txt).visibility =
                        View.GONE

                    findViewById<RelativeLayout>(R.id.ll_fails_percent).visibility =
                        View.VISIBLE
                    creditAmount = "暂无额度"
                    // Keeps whatever button text the previous state left unless it is empty.
                    mBtnText = if (TextUtils.isEmpty(mBtnText)) "查看额度" else mBtnText
                    amtFontSize = 27f

                    fillStyle = true
                    failDays = "天后可再申请"
                    retryDays = if (creditInfo.mutexInfo?.retryDays != null) creditInfo.mutexInfo?.retryDays!! else 0
                    retryDaysPercentage =  if (creditInfo.mutexInfo?.retryDaysPercentage != null) creditInfo.mutexInfo?.retryDaysPercentage!! else 0.0
                    fillStyle = true
                    unFinishLoan = 0

                    val tvRetryDays = findViewById<TextView>(R.id.tv_retryDays)
                    tvRetryDays.text = retryDays.toString()
                    val progressSurplus =
                        findViewById<ZAHorProgressBar>(R.id.progress_surplus)
                    // The percentage is formatted to zero decimals and parsed back to a float
                    // before it reaches the bar.
                    progressSurplus.setProgress(
                        EnvConfig.formatDecimal(
                            retryDaysPercentage.toBigDecimal(),
                            0
                        ).toFloat()
                    )
                }
                CreditInfo.STATUS_CREDITING -> {
                    creditAmount = "额度申请中..."
                    mBtnText = "查看额度"
                    amtFontSize = 27f
                    fillStyle = false
                    unFinishLoan = 0
                }
                // Only this branch changes the amount title and loads a nonzero loan count; the
                // amount is formatted to two decimals.
                CreditInfo.STATUS_SUCCESS -> {
                    creditAmountTitle = "可借额度(元)"
                    creditAmount = EnvConfig.formatDecimal(creditInfo.availableAmount.toBigDecimal(), 2)
                    mBtnText = "我要借钱"
                    fillStyle = true
                    unFinishLoan = creditInfo.unclearedLoanOrderNums
                }
                // Same display as the refused branch, but the retry days and rate come from the
                // top-level credit fields instead of mutexInfo.
                CreditInfo.STATUS_FAILED -> {
                    requestCmsCardInfo("2")
                    creditAmount = "暂无额度"
                    mBtnText = if (TextUtils.isEmpty(mBtnText)) "查看额度" else mBtnText
                    amtFontSize = 27f
                    fillStyle = true
                    failDays = "天后可再申请"
                    retryDays = creditInfo.creditRetryDays
                    retryDaysPercentage = creditInfo.creditRetryDaysRate
                    fillStyle = true
                    unFinishLoan = 0

                    findViewById<RelativeLayout>(R.id.rl_card_txt).visibility =
                        View.GONE
                    findViewById<RelativeLayout>(R.id.ll_fails_percent).visibility =
                        View.VISIBLE
                    val tvRetryDays = findViewById<TextView>(R.id.tv_retryDays)
                    tvRetryDays.text = retryDays.toString()
                    val progressSurplus =
                        findViewById<ZAHorProgressBar>(R.id.progress_surplus)
                    progressSurplus.setProgress(
                        EnvConfig.formatDecimal(
                            retryDaysPercentage.toBigDecimal(),
                            0
                        ).toFloat()
                    )
                }
            }
        }

        findViewById<TextView>(R.id.tv_creditAmountTitle).text = creditAmountTitle
        findViewById<TextView>(R.id.tv_creditAmount).text = creditAmount
        findViewById<TextView>(R.id.tv_btn).text = mBtnText

        findViewById<TextView>(R.id.tv_cardLeftTip).text = cardLeftTip
        findViewById<TextView>(R.id.tv_cardRightTip).text = cardRightTip

        findViewById<TextView>(R.id.tv_creditAmount).textSize = amtFontSize

        // The listener reads mBtnText when clicked, so it reports the latest text, including text
        // set later by CMS type "2".
        findViewById<RelativeLayout>(R.id.iv_card_bg).setOnClickListener {
            onCardClick(mBtnText)
        }


        if (unFinishLoan > 0) {
            findViewById<RelativeLayout>(R.id.rl_repay_bar).visibility = View.VISIBLE
            // The cast requires the repay bar's parent to be a FrameLayout; the bar is 50 dp
            // taller than the card content.
            val layoutParams =
                findViewById<RelativeLayout>(R.id.rl_repay_bar).layoutParams as FrameLayout.LayoutParams
            layoutParams.width = cardWidth - DisplayUtils.dpToPx(30f)
            layoutParams.height = contHeight + DisplayUtils.dpToPx(50f)
            findViewById<RelativeLayout>(R.id.rl_repay_bar).layoutParams = layoutParams
            findViewById<ImageView>(R.id.btn_go_repay).setOnClickListener { MyBillActivity.start(mContext) }
            val tvRepayLoans = findViewById<TextView>(R.id.tv_repay_num)
            tvRepayLoans.setText(
                HtmlCompat.fromHtml(
                    "当前待还订单共<font color=\"#11BF7C\">$unFinishLoan</font>笔",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            )
        } else {
            findViewById<RelativeLayout>(R.id.rl_repay_bar).visibility = View.GONE
        }
    }

    /**
     * The event is tracked before any login check; a logged-in user with an approved line but zero
     * available amount gets a toast instead of the action.
     */
    fun onCardClick(btnText: String) {
        HashMap<String, String>().apply { this["label_content"] = btnText }.also {
            AnalyticsTracker.trackEvent("Click_On_Home_Page_Card", it)
        }
        if (UserManager.getInstance().isLoggedIn) {
            if (creditInfo != null && creditInfo!!.availableAmount == 0.0 && creditInfo!!.creditStatus == CreditInfo.STATUS_SUCCESS) {
                ToastHelper.show("可借金额小于起借金额")
            } else {
                handleCardAction()
            }
        } else {
            // After a successful login creditInfo may still be null, so handleCardAction usually
            // starts a fetch; a failed login does nothing.
            UserManager.getInstance().login(object : AccountWrapper.LoginCallback {
                override fun onSuccess() {
                    handleCardAction()
                }

                override fun onFailure() {
                }
            })
        }
    }

    fun handleCardAction() {
        val credit = creditInfo
        if (credit != null) {
            val mutexShow = credit.mutexInfo?.isShowIncome() == true
            // The mutex check comes first, so it overrides any status, including success.
            when {
                mutexShow -> navigateRejectLink()
                credit.creditStatus == CreditInfo.STATUS_NOR || credit.creditStatus == CreditInfo.STATUS_INPUTTING -> {
                    UrlConfig
                        .getUrl("url_credit")?.let { Navigator.openWebPage(context, it) }
                }

                credit.creditStatus == CreditInfo.STATUS_SUCCESS -> {
                    // Requires the view's context to be a BaseActivity; the cast fails otherwise.
                    CreditCheckManager.startCreditCheck(context as BaseActivity)
                }

                credit.creditStatus == CreditInfo.STATUS_CREDITING -> {
                    ToastHelper.show("额度审批中，请稍后重试")
                }

                credit.creditStatus == CreditInfo.STATUS_FAILED -> {
                    navigateRejectLink()
                }
            }
        } else {
            // Starts a fetch and shows a waiting toast; the user has to tap again once the data
            // arrives.
            requestCreditInfo()
            ToastHelper.show("正在获取您的授权信息，请稍候")
        }
    }

    /**
     * Uses failContentModel, which exists only after a type "2" response, and logs the click
     * afterwards.
     */
    fun navigateRejectLink() {
        Navigator.openWebPage(context, failContentModel?.labelLink ?: "")
        AnalyticsTracker.trackClick("首页", "首页卡片拒件导流按钮", "")
    }

    /**
     * Unlike resume, the logged-out path keeps the current text fields and creditInfo and only
     * redraws them.
     */
    fun refresh() {
        if (UserManager.getInstance().isLoggedIn) {
            requestCreditInfo()
        } else {
            updateCardView(null)
        }
        requestCmsCardInfo("3")
    }

    /**
     * Failures are ignored, so the card keeps whatever it last showed.
     */
    private class CreditInfoLoadErrorCallback : ApiClient.ResultCallback() {
        public override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
        }
    }

    private class CmsCardLoadErrorCallback : ApiClient.ResultCallback() {
        public override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
        }
    }
}
