/*
 * Serves as the trade password menu. One row opens TradePwdVerifyActivity to change the password;
 * the other opens the OTP verification screen with the "forgetTradePwd" business origin for a
 * forgotten password.
 */
package com.obvono.loan.view.tradepwd

import android.widget.RelativeLayout
import com.obvono.loan.R
import com.obvono.ui.BaseToolBarActivity

class TradePwdMainActivity : BaseToolBarActivity() {
    override fun initContent() {
        findViewById<RelativeLayout>(R.id.rl_update_pwd).setOnClickListener {
            TradePwdVerifyActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_forgot_pwd).setOnClickListener {
            TradePwdOtpVerifyActivity.startWithBizFrom(this, "forgetTradePwd")
        }
    }

    override fun getToolBarTitle(): String {
        return "交易密码"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.trade_pwd_main_layout
    }
}
