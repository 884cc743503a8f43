/*
 * Shows the signed-in user's account screen: it gets an AccountViewModel, observes its LiveData
 * streams and fills ZAItemIntroBar rows for phone, name, ID card, password and account deletion.
 * Each row is shown, enabled and wired from the latest values. The phone and delete rows are each
 * set by two streams. Logout goes through a confirm dialog, and onResume asks the view model to
 * refresh each time the screen comes back.
 */
package com.obvono.loan.account.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.view.tradepwd.TradePwdMainActivity
import com.obvono.loan.view.tradepwd.TradePwdOtpVerifyActivity
import com.obvono.loan.widget.dialog.WarnDialog
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.widget.ZAItemIntroBar

class UserCenterActivity : BaseToolBarActivity() {

    /**
     * Set in initContent. Every use goes through ?., so calls made while it is null do nothing.
     */
    private var viewModel: AccountViewModel? = null
    
    override fun getContentLayoutId(): Int {
        return R.layout.activity_user_center
    }

    override fun getToolBarTitle(): String {
        return "个人中心"
    }

    override fun initContent() {
        viewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        viewModel?.getAccountTitle()?.observe(this, Observer {
             findViewById<ZAItemIntroBar>(R.id.user_phone)?.addRightText(it ?: "", 16)
        })

        viewModel?.getUserName()?.observe(this, Observer { name ->
            val empty = name.isNullOrEmpty()
            // A null or empty name hides the row, and a later non-empty value shows it again.
            findViewById<ZAItemIntroBar>(R.id.user_name)?.let {
                it.addRightText(name ?: "", 16)
                it.visibility = if (empty) View.GONE else View.VISIBLE
            }
        })

        viewModel?.getCertState()?.observe(this, Observer {
            val number = it?.number
            val numberEmpty = number.isNullOrEmpty()
            findViewById<ZAItemIntroBar>(R.id.user_card_number)?.let {
                it.addRightText(number ?: "", 16)
                it.visibility = if (numberEmpty) View.GONE else View.VISIBLE
            }

            val expireTime = it?.expireTime
            val needOcrAgain = it?.needOcrAgain == true
            // The expiry row's visibility follows the card number, not expireTime. The row shows
            // an arrow and is enabled only when needOcrAgain is true. A click opens the
            // url_update_ocr schema, or an empty string when no URL is configured.
            findViewById<ZAItemIntroBar>(R.id.user_card_time_limit)?.let {
                it.addRightText(expireTime ?: "", 16)
                it.visibility = if (numberEmpty) View.GONE else View.VISIBLE
                it.setArrowVisible(needOcrAgain)
                it.isEnabled = needOcrAgain
                it.setOnClickListener {
                    Navigator.openSchema(this, UrlConfig.getUrl("url_update_ocr") ?: "")
                }
            }
        })

        viewModel?.getPasswordState()?.observe(this, Observer {
            val show = it?.isShow == true
            val isSetting = it?.isSetting == true
            findViewById<ZAItemIntroBar>(R.id.user_password)?.let {
                it.visibility = if (show) View.VISIBLE else View.GONE
                // isSetting is captured per emission: true opens TradePwdMainActivity, otherwise
                // TradePwdOtpVerifyActivity.
                it.setOnClickListener {
                    if (isSetting) {
                        startActivity(Intent(this, TradePwdMainActivity::class.java))
                    } else {
                        startActivity(Intent(this, TradePwdOtpVerifyActivity::class.java))
                    }
                }
            }
            findViewById<ZAItemIntroBar>(R.id.user_delete_account)?.let {
                // The delete-account row's top line follows the same isShow flag as the password
                // row.
                it.setTopLineVisible(show)
            }
        })

        viewModel?.getModifySwitch()?.observe(this, Observer { state ->
            findViewById<ZAItemIntroBar>(R.id.user_phone)?.let {
                val modifyPhoneUrl = state?.modifyPhoneUrl
                // The phone row is enabled and shows an arrow only when modifyPhoneUrl is
                // non-empty. Each emission replaces the click listener.
                it.isEnabled = modifyPhoneUrl.isNullOrEmpty().not()
                it.setArrowVisible(it.isEnabled)
                it.setOnClickListener {
                    Navigator.openSchema(this, modifyPhoneUrl ?: "")
                }
            }

            findViewById<ZAItemIntroBar>(R.id.user_delete_account)?.let {
                val deleteAccountUrl = state?.deleteAccountUrl
                // The row is hidden when no delete URL is given.
                it.visibility = if (deleteAccountUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                it.setOnClickListener {
                    Navigator.openSchema(this, state?.deleteAccountUrl ?: "")
                }
            }
        })

        findViewById<TextView>(R.id.user_logout)?.setOnClickListener {
            WarnDialog(this)
                .setDescription("您确定退出登录吗？")
                .setLeftButton("确定退出", object : WarnDialog.WarnListener {
                    override fun onAction(dialog: WarnDialog) {
                        // Confirming logs out through the view model. The screen finishes once it
                        // reports isDone as true.
                        viewModel?.logout()?.observe(this@UserCenterActivity, Observer {
                            if (it?.done == true) {
                                finish()
                            }
                        })
                    }
                })
                .setRightButton("暂不退出", object: WarnDialog.WarnListener {
                    override fun onAction(dialog: WarnDialog) {
                        // Declining only closes the dialog.
                        dialog.dismiss()
                    }
                })
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume; it does nothing while viewModel is null.
        viewModel?.refreshAccount()
    }

}
