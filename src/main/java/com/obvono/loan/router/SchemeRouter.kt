package com.obvono.loan.router

import android.content.Context
import com.za.runtime.RuntimeManager
import com.obvono.loan.view.notification.NotificationActivity
import com.obvono.loan.view.order.DealRecordActivity
import com.obvono.loan.view.order.MyBillActivity
import com.obvono.ui.BaseActivity

object SchemeRouter {

    private val routes: MutableMap<String, Router> = HashMap()

    data class Router(val clazz: Class<*>?, val needLogin: Boolean, val url: String? = null)

    init {
        // All three registered routes require login.
        routes["zad://billList"] = Router(MyBillActivity::class.java, true)
        routes["zad://loanRecordsList"] = Router(DealRecordActivity::class.java, true)
        routes["zad://notificationList"] = Router(NotificationActivity::class.java, true)
    }

    fun route(context: Context, path: String): Boolean {
        var key: String = path
        try {
            // The key is the text before the first "?". split always yields at least one element,
            // so a path without "?" is its own key.
            key = path.split("?")[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val target = routes[key]

        if (target != null) {
            val runnable = RouteRunnable(target, context, path)
            if (target.needLogin) {
                // The target runs only through RouteCallback after a successful login. true is
                // returned at once, whatever the login's outcome.
                RuntimeManager.account.login(RouteCallback(runnable))
            } else {
                runnable.run()
            }
            return true
        }
        if (path.startsWith("zad://")) {
            if (context is BaseActivity) {
                context.showMessage("暂无此路径")
            }
            return true
        }
        return false
    }

}
