package com.obvono.loan

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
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
import org.robolectric.shadows.ShadowDialog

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
        return this
    }

    fun stop() {
        server.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        // The start-up dialog queue (DialogHelper) lives as long as the test JVM: the user consents and
        // closes what is shown, so no dialog of this test waits in it for the next one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeManager.application).edit().putBoolean("privacy_state", true).commit()
        repeat(10) {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { runCatching { it.dismiss() } }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Logs the user in through the app's own SMS login, with the code the server issued. */
    fun login(phone: String) {
        // a login of an earlier test can still be in memory: wait for this one's token
        val before = UserManager.getInstance().accessKey
        AuthRepository().sendOtp("0", phone, null)
        await { server.smsCode(phone, "0") != null }
        PhoneLoginViewModel().login(phone, server.smsCode(phone, "0"), null).observeForever { }
        await { UserManager.getInstance().isLoggedIn && UserManager.getInstance().accessKey != before }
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
