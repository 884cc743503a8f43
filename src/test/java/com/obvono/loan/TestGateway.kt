package com.obvono.loan

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.AuthRepository
import com.obvono.loan.account.ui.PhoneLoginViewModel
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment2
import gateway.GatewayServer
import org.robolectric.Shadows.shadowOf

/**
 * The replacement server, with the running app pointed at it by its settings: the environment switched
 * to DEV with the gateway URL override (what the developer screen does), and the JVM's http proxy for
 * the hosts the code fixes per environment (the upgrade check's cms host).
 */
class TestGateway {

    val server = GatewayServer()
    var port = 0
        private set

    fun start(): TestGateway {
        port = server.start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        RuntimeManager.environment.env = Environment2.DEV
        RuntimeManager.environment.setUrl("http://127.0.0.1:$port/gateway/fcpGateway")
        // the account outlives a test: no user from an earlier one
        UserManager.getInstance().logout()
        return this
    }

    fun stop() {
        server.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Logs the user in through the app's own SMS login, with the code the server issued. */
    fun login(phone: String) {
        AuthRepository().sendOtp("0", phone, null)
        await { server.smsCode(phone, "0") != null }
        PhoneLoginViewModel().login(phone, server.smsCode(phone, "0"), null).observeForever { }
        await { UserManager.getInstance().isLoggedIn }
    }

    companion object {
        /** Runs the main looper, where the network answers arrive, until the condition holds. */
        fun await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!condition()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out")
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }

        /** The texts of the visible text views on the screen, top to bottom. */
        fun visibleTexts(activity: Activity): List<String> = texts(activity.window.decorView)

        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
