/*
 * Renders the "mine" tab: login state with a masked phone number, a grid of CMS function entries,
 * a VIP card, and entries that depend on credit status. All of it is driven by LiveData from
 * MineViewModel, which observeViewModel subscribes to during initViews. Every clickable entry goes
 * through one onClick, which opens a schema URL from UrlConfig or starts an activity, and most
 * branches also record an analytics click. On each onResume, and whenever the fragment is shown
 * again after being hidden, refreshUserInfo asks the view model to reload CMS, VIP and credit
 * data.
 */
package com.app.loan.view.mine

import android.animation.ValueAnimator
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.za.common.util.StringMasker
import com.za.runtime.RuntimeManager
import com.obvono.loan.R
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.ui.UserCenterActivity
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.tools.analytics.trackElementClick
import com.obvono.loan.view.AboutActivity
import com.obvono.loan.view.mine.model.CMSFunctionResponse
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseFragment
import com.obvono.ui.utils.RecyclerViewLayouts
import kotlinx.android.synthetic.main.mine_tab_layout.*

class MineFragment: BaseFragment(), View.OnClickListener {

    // Stays null until observeViewModel runs, so refreshUserInfo and the view model calls in
    // onClick do nothing before initViews.
    private var viewModel: MineViewModel? = null

    override fun initViews() {
        bindClickListeners()
        observeViewModel()
    }

    override val layoutId: Int
        get() = R.layout.mine_tab_layout


    private fun observeViewModel() {

        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned on later calls for it.
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)

        viewModel?.run {
            phoneNumber?.observe(this@MineFragment, Observer {
                // A null or empty number counts as logged out: the login prompt shows, the phone
                // text is cleared and the arrow is hidden.
                if (!it.isNullOrEmpty()) {
                    mine_login_desc.visibility = View.GONE
                    mine_user_phone.text = "${StringMasker.maskPhone(it)}"
                    mine_user_arrow.visibility = View.VISIBLE
                } else {
                    mine_user_phone.text = ""
                    mine_login_desc.visibility = View.VISIBLE
                    mine_user_arrow.visibility = View.GONE
                }
            })

            cmsData?.observe(this@MineFragment, Observer {
                renderFunctions(it?.list)
            })

            loading?.observe(this@MineFragment, Observer {
                // Null values fall through both branches, leaving the loading indicator as it is.
                if(it == true){
                    (activity as BaseActivity)?.showLoading("")
                }else if(it == false){
                    (activity as BaseActivity)?.hideLoading()
                }
            })
            

            // Read once here, before any animation changes the layout params, so it stays the
            // gap's full target height for every later reveal.
            val gapHeight = view_gap.layoutParams.height

            // The card and gap show only when a VIP info object exists and its showBuyVip is true;
            // otherwise both are hidden.
            vipInfo?.observe(this@MineFragment, Observer { it ->
                if (it != null && it.showBuyVip ) {
                    if(it.isVip){
                        img_check.visibility = View.VISIBLE
                        tv_vip_desc.text = ""
                        btn_buy.text = ""
                    }else{
                        img_check.visibility = View.GONE
                        tv_vip_desc.text = "${it.disMoney}"
                        btn_buy.text = ""
                    }
                    // Animates only on the hidden-to-visible transition, so repeated VIP updates
                    // while the card is already shown do not replay the growth.
                    if (view_gap.visibility != View.VISIBLE) {
                        val valueAnimator = ValueAnimator.ofInt(100)
                        valueAnimator.duration = 500
                        valueAnimator.addUpdateListener {
                            // The cast applies before the division, giving a fraction of 100; with
                            // gapHeight 40 px and animatedValue 50, the height becomes 40 × 0.5 =
                            // 20 px.
                            val value = it.animatedValue as Int/100f
                            view_gap.layoutParams.height = (gapHeight*value).toInt()
                            view_gap.requestLayout()
                        }
                        valueAnimator.start()
                    }
                    cont_vip.visibility = View.VISIBLE
                    view_gap.visibility = View.VISIBLE
                } else {
                    cont_vip.visibility = View.GONE
                    view_gap.visibility = View.GONE
                }
                //没有vip信息不显示vip入口
                mine_vip.visibility = if(it == null || !it.isVip) View.GONE else View.VISIBLE
            })

                // Only a true value shows the cards and prove entries; false or null hides both.
                creditPassed?.observe(this@MineFragment, Observer {

                    val visible = if (it == true) View.VISIBLE else View.GONE
                    mine_cards.visibility = visible
                    mine_prove.visibility = visible

                })
        }

    }


    private fun renderFunctions(list: List<CMSFunctionResponse.CMSFunctionItem>?) {
        // With a null list or a detached fragment nothing changes, so any previously shown grid
        // stays as it was.
        if (list == null || activity == null) return

        mine_function.visibility = View.VISIBLE
        // Exactly three items get a three-column grid and every other count gets four; for
        // example, five items fill one row of four plus one more.
        if (list.size != 3) {
            RecyclerViewLayouts.setGridLayout(mine_function, 4)
        } else {
            RecyclerViewLayouts.setGridLayout(mine_function, 3)
        }
        mine_function.adapter = MineFunctionAdapter(activity!!, list!!)

    }

    private fun bindClickListeners() {
        btn_buy.setOnClickListener(this)
        mine_vip.setOnClickListener(this)
        mine_user_layout.setOnClickListener(this)
        mine_cards.setOnClickListener(this)
        mine_help.setOnClickListener(this)
        mine_about.setOnClickListener(this)
        mine_service.setOnClickListener(this)
        mine_wx.setOnClickListener(this)
        mine_prove.setOnClickListener(this)
    }

    // Reloads on every resume so that data changed on other screens, such as after login, is shown
    // on return.
    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }


    // Show and hide fragment transactions do not trigger onResume, so becoming visible again
    // triggers the reload here instead.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshUserInfo()
        }
    }


    private fun refreshUserInfo() {
        viewModel?.run {
            loadCmsData(true)
            loadVipInfo()
            // The credit load returns its own LiveData, and its message is shown only once the
            // load is done and the message is non-empty.
            loadCreditInfo()?.observe(this@MineFragment, Observer {
                if ( it != null && it.done && !it.message.isNullOrEmpty()) {
                    showMessage(it.message ?: "")
                }
            })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_buy -> {
                val ctx = context
                val vipIntro = UrlConfig.getUrl("URL_VIP_INTRO")
                // This branch opens the link only when both the context and the VIP intro URL are
                // present; the other branches fall back to an empty string when a URL is missing.
                if (ctx != null && !TextUtils.isEmpty(vipIntro)) Navigator.openSchema(ctx, vipIntro!!)
            }
            R.id.mine_vip -> {
                context?.let {
                    Navigator.openSchema(it, UrlConfig.getUrl("URL_MY_VIP")?:"")
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
            R.id.mine_user_layout -> {
                // A logged-in user goes to the user center, and anyone else is sent to phone
                // authentication through the view model.
                if (UserManager.getInstance().isLoggedIn) {
                    activity?.startActivity(Intent(activity, UserCenterActivity::class.java))
                } else {
                    viewModel?.startPhoneAuth(activity)
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
            R.id.mine_cards -> {
                context?.let {
                    Navigator.openSchema(it, UrlConfig.getUrl("url_bank_card_list")?:"")
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
            R.id.mine_help -> {
                context?.let {
                    Navigator.openSchema(it, UrlConfig.getUrl("url_help")?:"")
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
            R.id.mine_prove -> {
                context?.let {
                    Navigator.openSchema(it, UrlConfig.getUrl("url_repay_improve")?:"")
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
            R.id.mine_about -> {
                activity?.startActivity(Intent(activity, AboutActivity::class.java))
                RuntimeManager.analytics.trackElementClick("", "", "")
            }
            R.id.mine_service -> {
                context?.let { 
                    Navigator.openSchema(it, UrlConfig.getUrl("url_service")?:"")
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
            R.id.mine_wx -> {
                context?.let {
                    Navigator.openSchema(it, UrlConfig.getUrl("url_pub_account")?:"")
                    RuntimeManager.analytics.trackElementClick("", "", "")
                }
            }
        }
    }


    // Adds nothing beyond the superclass call.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
