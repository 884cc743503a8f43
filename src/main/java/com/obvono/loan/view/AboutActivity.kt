/*
 * Shows the About page: the installed version name, three rows that open agreement and info pages
 * from URLs looked up in UrlConfig, and a developer-mode entry. setupDevelopMode configures the
 * shared DevelopManager with three gateway defaults, the device and push identifiers, a result
 * callback and a fragment factory. Only after that does it decide whether the entry button is
 * shown.
 */
package com.obvono.loan.view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import com.dradabex.PushHelper
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.tools.DeviceInfo
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.develop.DevelopEnter
import com.obvono.ui.develop.DevelopManager
import com.obvono.ui.widget.ZAItemIntroBar

class AboutActivity : BaseToolBarActivity() {
    override fun getContentLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initContent() {
        val version = DeviceInfo.getVersionName()
        val aboutVersion: TextView = findViewById(R.id.about_version)
        aboutVersion.text = "当前版本号: V$version"
        
        val intro = findViewById<ZAItemIntroBar>(R.id.about_us);
        intro.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A missing URL is passed on as an empty string rather than null.
                val content = UrlConfig.getUrl("url_about")
                Navigator.openWebPage(this@AboutActivity,content?:"")
            }

        });

        val privacyIntro = findViewById<ZAItemIntroBar>(R.id.about_privacy);
        privacyIntro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = UrlConfig.getUrl("url_privacy");
                Navigator.openWebPage(this@AboutActivity,content?:"");
            }

        });

        //注册协议
        val registerPrivacyIntro = findViewById<ZAItemIntroBar>(R.id.about_register_privacy);
        registerPrivacyIntro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = UrlConfig.getUrl("url_protocol");
                // Unlike the other two rows, the registration agreement goes through openSchema
                // instead of openWebPage.
                Navigator.openSchema(this@AboutActivity,content?:"");
            }

        });

        setupDevelopMode();

    }

    /**
     * All DevelopManager settings are applied on every call, before the environment check, so they
     * are in place even when the entry button stays hidden.
     */
    private fun setupDevelopMode() {
        //数据初始化
        val defaultData = DevelopManager.DefaultData(
            "https://finance-gateway.example/fcpGateway",
            "https://finance-gateway-uat.example/fcpGateway",
            "http://gateway-test.example/gateway/fcpGateway"
        )
        DevelopManager.instance.defaultData = defaultData;

        //注入设备标识
        DevelopManager.instance.putParam("设备id", DeviceInfo.getDeviceId());
        DevelopManager.instance.putParam("jpush id", PushHelper.getRegistrationId());

        //注册回调
        DevelopManager.instance.callback = object : DevelopManager.ResultCallback{
            override fun onResult(type: String) {
                // Any result other than dev_changed is ignored. After an environment switch the
                // process is ended with System.exit(0).
                if(type == "dev_changed"){
                    //环境切换后退出app
                    System.exit(0)
                }
            }
        }
        //注册Fragment
        DevelopManager.instance.setFragmentCreator(object : DevelopManager.FragmentCreator{
            override fun createFragment(): Fragment? {
                return DevelopFragment();
            }
        })


        //发布版去掉开发者入口
        if(RuntimeManager.environment.env == Environment.PRD && "PRD" != "DEV" && "PRD" != "TEST") {
            // Reached only in the PRD environment, because the literal string comparisons on the
            // same line are always true. The developer entry is then not shown.
            return;
        }
        val develop = findViewById<DevelopEnter>(R.id.develop_enter);
        // The safe call leaves nothing shown when the layout has no develop_enter view.
        develop?.showEnterButton();

    }

    override fun getToolBarTitle(): String {
        return "关于我们"
    }

}
