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
import com.obvono.loan.router.EnvConfig
import gateway.GatewayServer
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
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
        // the account outlives a test: no user from an earlier one
        UserManager.getInstance().logout()
        return this
    }

    fun stop() {
        server.stop()
        // the account outlives the test's application: the next test starts logged out
        UserManager.getInstance().logout()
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

    /** Logs the user in through the app's own SMS login, with the codes the server issued. */
    fun login(phone: String) {
        val image = AuthRepository().fetchImageCode("0", phone)
        await { image.value?.state == "success" }
        AuthRepository().sendOtp("0", phone, server.imageCode(phone))
        await { server.smsCode(phone, "0") != null }
        PhoneLoginViewModel().login(phone, server.smsCode(phone, "0"), null).observeForever { }
        await { UserManager.getInstance().isLoggedIn }
    }

    /**
     * Launches MainActivity with the server's config saying Flutter mode, so it stays on the Flutter
     * view (with FlutterBridge set up on its channels) instead of moving on to the native tabs.
     */
    fun flutterMain(): ActivityController<MainActivity> {
        server.config().addProperty("switchNative", false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        await { EnvConfig.recordStore.readRecorded() }
        return controller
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
