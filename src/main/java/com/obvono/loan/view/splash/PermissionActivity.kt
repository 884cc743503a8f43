/*
 * Records that the permission screen has been shown as soon as it opens. When the OK button is
 * tapped, it moves on to GuideActivity and finishes itself.
 */
package com.obvono.loan.view.splash

import android.content.Intent
import android.widget.TextView
import com.za.common.util.PreferenceStore
import com.obvono.loan.R
import com.obvono.ui.BaseActivity

class PermissionActivity : BaseActivity() {

    override fun initView() {
        PreferenceStore.putBoolean("has_show_permission", true)
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            launchIntent(Intent(this, GuideActivity::class.java))
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_permision
    }
}
