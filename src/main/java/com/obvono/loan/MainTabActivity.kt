/*
 * Hosts the Home and Me tabs as fragments in one container. Each fragment is added once under its
 * tag and then switched with hide and show. At startup it shows Home, wires the tab clicks, starts
 * the dialog, upgrade and popup checks, and opens any "url" query parameter carried by the
 * launching or a new intent. It finishes itself when EnvConfig is not the native environment. The
 * current tag is saved so a recreated activity shows the same tab again. The back key first
 * returns to Home and then needs a double press to exit.
 */
package com.obvono.loan

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.jalvilin.upgrade.UpgradeManager
import com.dradabex.PushHelper
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.Navigator
import com.obvono.loan.util.ProcessKiller
import com.obvono.loan.view.dialog.DialogHelper
import com.obvono.loan.view.popup.PopupManager
import com.obvono.loan.view.home.HomeFragment
import com.app.loan.view.mine.MineFragment
import com.obvono.ui.BaseActivity

/**
 * Tab Activity
 *
 */
class MainTabActivity : BaseActivity() {

    /**
     * Set only when this activity creates the fragment; homeFragment is also re-linked after a
     * recreation.
     */
    private var homeFragment: Fragment? = null
    private var meFragment: Fragment? = null
    /**
     * The fragment currently shown, hidden on the next switch.
     */
    private var shownFragment: Fragment? = null
    /**
     * The fragment last requested; onKeyDown compares it with homeFragment.
     */
    private var targetFragment: Fragment? = null
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint.
     */
    private var lastBackPressTime: Long = 0

    private val fragmentTagKey = "fragment_tag"
    val homeTag = "TAG_HOME"
    val meTag = "TAG_ME"

    /**
     * Saved in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private var currentTag: String? = homeTag

    private val tabViewIds = intArrayOf(
        R.id.tab_main_home,
        R.id.tab_main_me
    )


    override fun initView() {
        showFragment(homeTag) //显示第一个

        findViewById<LinearLayout>(R.id.tab_main_home).setOnClickListener {
            showFragment(homeTag)
        }

        findViewById<LinearLayout>(R.id.tab_main_me).setOnClickListener {
            showFragment(meTag)
        }
        initServices()
        handleIntent(intent)
    }

    // A push opened before the tabs came to the front, also while they were alive behind it
    override fun onResume() {
        super.onResume()
        // An empty URL is dropped, and taking it clears the slot, so each URL opens once.
        PushHelper.takePendingUrl()?.takeIf { it.isNotEmpty() }?.let { Navigator.openSchema(this, it) }
    }

    /**
     * Runs both at startup and from onNewIntent. Outside the native environment the activity
     * finishes before any URL is opened.
     */
    private fun handleIntent(intent: Intent?) {
        if(EnvConfig.isNativeEnv().not()){
            finish()
            return
        }
        val data = intent?.data
        val url = data?.getQueryParameter("url")
        if (!url.isNullOrEmpty()) {
            Navigator.openSchema(this, url)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    //初始化其他服务
    private fun initServices() {
        DialogHelper.instance.showDialog(this)
        // 版本更新
        UpgradeManager.getInstance().checkUpgrade(this)
        // 弹窗检测
        PopupManager(this).show(object : PopupManager.DialogReadyListener {
            override fun onDialogReady(dialog: Dialog?) {
                dialog?.let {
                    DialogHelper.instance.showDialog(this@MainTabActivity, (it))
                }
            }
        })
    }

    /**
     * Takes a view id, not a position. Only the tab whose id equals it is selected; for example,
     * R.id.tab_main_me selects Me and deselects Home.
     */
    fun updateTabSelection(index: Int) {
        for (viewId in tabViewIds) {
            val tab = findViewById<LinearLayout>(viewId)
            tab.isSelected = viewId == index
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_layout
    }


    private fun showFragment(tag : String?) {
        try {
            currentTag = tag
            if (currentTag == homeTag) {
                updateTabSelection(R.id.tab_main_home)
            } else if (currentTag == meTag) {
                updateTabSelection(R.id.tab_main_me)
            }
            val manager = supportFragmentManager
            val ft = manager.beginTransaction()
            // Looking up by tag finds a fragment that survived recreation, so no duplicate is
            // added.
            targetFragment = manager.findFragmentByTag(currentTag)
            if (targetFragment == null) {
                targetFragment = if (currentTag == homeTag) {
                    homeFragment = HomeFragment()
                    homeFragment
                } else if (currentTag == meTag) {
                    meFragment = MineFragment()
                    meFragment
                } else {
                    // An unknown tag exits without committing, but currentTag has already been
                    // changed.
                    return
                }
                ft.add(R.id.main_fragment_layout, targetFragment!!, currentTag)
            } else if (currentTag == homeTag) {
                // restored by tag after a recreation
                homeFragment = targetFragment
            }
            // Nothing happens if the target is already visible, so tapping the current tab does
            // nothing.
            targetFragment?.let { fragment ->
                if (!fragment.isVisible) {
                    popAllFragments()
                    shownFragment?.let {
                        ft.hide(it)
                    }
                    ft.show(fragment)
                    ft.commit()
                    // Recorded so the next switch knows which fragment to hide.
                    shownFragment = targetFragment
                }
            }
        }catch (e : Exception){
            // Any failure while switching fragments ends the app processes.
            ProcessKiller.killAppProcesses()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 点击返回键
            val fm = supportFragmentManager
            if (fm.backStackEntryCount < 1) { // 如果不存在对退回栈中的 Fragment 的管理
                // This identity check also holds after a recreation, because showFragment re-links
                // homeFragment to the fragment restored by tag.
                if (homeFragment === targetFragment) {
                    val currentTime = System.currentTimeMillis()
                    // Example: a press at 10000 ms shows the hint; a press at 11500 ms is 1500 ms
                    // later, which is not over 2000, so the app exits.
                    if (currentTime - lastBackPressTime > 2000) {
                        showMessage("再点一次退出")
                        lastBackPressTime = currentTime
                    } else { // 退出 app
                        ProcessKiller.killAppProcesses()
                    }
                } else { // 切换到首页
                    showFragment(homeTag)
                }
                // Returning true consumes the key, so the activity is not closed by the default
                // back handling.
                return true // 不再执行返回键操作
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(fragmentTagKey, currentTag)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        try {
            // Shows the saved tab again after recreation; a failure ends the app processes.
            currentTag = savedInstanceState.getString(fragmentTagKey)
            showFragment(currentTag)
        }catch (e : Exception){
            ProcessKiller.killAppProcesses()
        }
    }
}
