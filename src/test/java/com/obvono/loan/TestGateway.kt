/*
 * Runs the local GatewayServer, sends the app's traffic to it, drives the app's own SMS login, and
 * resets process-wide state between tests. start must come before any activity is built: it binds
 * a free port, sets the JVM proxy properties and switches RuntimeManager to DEV with the gateway
 * URL; stop first drains the OkHttp calls still under way, then clears the proxy. The companion's
 * await is the shared wait loop: network answers are posted to the main looper, so it idles that
 * looper and sleeps until a condition holds. FreshProcess runs as a Robolectric plugin before each
 * application is made and clears singletons, lazy objects and stores by reflection.
 */
package com.obvono.loan

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dradabex.PushHelper
import com.minofen.liveness.ZALivenessSDK
import com.minofen.liveness.ZaOcrApplications
import com.minofen.sdkauthcheck.core.AuthHelper
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.AuthRepository
import com.obvono.loan.account.ui.PhoneLoginViewModel
import com.obvono.loan.app.ForegroundMonitor
import com.obvono.loan.bridge.FlutterBridge
import com.obvono.loan.mechanism.JumpManager
import com.obvono.loan.mechanism.jpush.PushUrlDispatcher
import com.obvono.loan.tools.PreferencesHelper
import com.obvono.loan.view.dialog.DialogHelper
import com.obvono.loan.view.dialog.UpgradeManager
import com.obvono.ui.develop.DevelopHttpLog
import com.obvono.ui.develop.DevelopManager
import com.obvono.ui.utils.DisplayUtils
import com.sensorsdata.risk_control.api.SARiskControlAPI
import com.za.common.util.PreferenceStore
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import com.obvono.loan.router.EnvConfig
import gateway.GatewayServer
import minofen.com.sdkManager.ZAIDBankCardSDKManager
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * The replacement server, with the running app pointed at it by its settings: the environment switched
 * to DEV with the gateway URL override (what the developer screen does), and the JVM's http proxy for
 * the hosts the code fixes per environment (the upgrade check's cms host).
 */
class TestGateway {

    /**
     * Tests read issued codes, the answered() log and the config from this server.
     */
    val server = GatewayServer()
    /**
     * Stays 0 until start has bound the server; only this class writes it.
     */
    var port = 0
        private set

    fun start(): TestGateway {
        // Port 0 asks for any free port, and the one returned is used for both the proxy and the
        // gateway URL.
        port = server.start(0)
        // Hosts the app reaches by a fixed address go through the JVM's default proxy selector,
        // which reads these properties and so reaches the same server.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        // The URL override is set on the DEV environment, the same setting the developer screen
        // changes.
        RuntimeManager.environment.env = Environment.DEV
        RuntimeManager.environment.setUrl("http://127.0.0.1:$port/gateway/fcpGateway")
        return this
    }

    fun stop() {
        server.stop()
        // the requests still under way fail now: their answers come in this test, not the next one's
        awaitNoCalls()
        // The proxy is cleared only after the calls have drained, so none of them is routed past
        // the server in between.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Logs the user in through the app's own SMS login, with the codes the server issued. */
    fun login(phone: String) {
        // The image code is fetched first, because the server can refuse an OTP for a phone until
        // its image code has been given.
        val image = AuthRepository().fetchImageCode("0", phone)
        await { image.value?.state == "success" }
        // server.imageCode gives the code the server issued, which a user would read from the
        // picture.
        AuthRepository().sendOtp("0", phone, server.imageCode(phone))
        await { server.smsCode(phone, "0") != null }
        // An observer is attached so the LiveData returned by login has an active observer;
        // success is checked through UserManager below.
        PhoneLoginViewModel().login(phone, server.smsCode(phone, "0"), null).observeForever { }
        await { UserManager.getInstance().isLoggedIn }
    }

    /**
     * Launches MainActivity with the server's config saying Flutter mode, so it stays on the Flutter
     * view (with FlutterBridge set up on its channels) instead of moving on to the native tabs.
     */
    fun flutterMain(): ActivityController<MainActivity> {
        // The switch goes into the config the server answers with, so MainActivity reads Flutter
        // mode from the network.
        server.config().addProperty("switchNative", false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The record flag is set once the config has been read, which tells when the mode decision
        // was made.
        await { EnvConfig.recordStore.readRecorded() }
        return controller
    }

    /**
     * Before each test's application is made (a Robolectric plugin, named in
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin): the app's
     * process-wide state as a new process has it. Robolectric runs the tests of a JVM in one class
     * loader, so the app's singletons and statics outlive each test's application; a new process
     * has no user, listeners, stored settings, queued dialogs, call windows or SDK instances of an
     * earlier one.
     */
    class FreshProcess : TestEnvironmentLifecyclePlugin {
        /**
         * The order matters: the exception handler must exist before the application is made, old
         * toast timers must run out before this test's toasts are checked, and the reflective
         * resets only run once the runtime has been initialised by an earlier application.
         */
        override fun onSetupApplicationState() {
            // Bugly (set up by each application) ends the JVM on an uncaught exception in any thread
            // unless a handler was there before it, as the system's is on a device (and on a second one
            // from a thread of the last one's name even so): the JVM's own way, printing it, stands for
            // that one, so one background thread cannot end the whole run
            if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { t, e ->
                System.err.print("Exception in thread \"${t.name}\" ")
                e.printStackTrace()
            }
            // the app's toasts show again from a timer up to 3 s later (BaseActivity.showToastAt): an
            // earlier test's toast does not come up in this one
            val end = System.currentTimeMillis() + 10_000
            // The loop polls every 20 ms for a Timer- thread in a timed wait and gives up after 10
            // s of real time.
            while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keys
                    .any { it.name.startsWith("Timer-") && it.state == Thread.State.TIMED_WAITING }) Thread.sleep(20)
            // nothing to reset before the first application of this class loader
            if (!(field(RuntimeManager::class.java, "isInitialized").get(null) as Boolean)) return
            // made gives null when the lazy singleton was never created, so nothing is created
            // just to be reset.
            made<UserManager>(UserManager::class.java, "manager")?.let { user ->
                field(UserManager::class.java, "accountInfo").set(user, null)
                (field(UserManager::class.java, "listeners").get(user) as MutableList<*>).clear()
            }
            // the stores that keep the first application's files: empty, as installed
            (field(PreferenceStore::class.java, "prefs").get(null) as SharedPreferences).edit().clear().commit()
            (field(PreferencesHelper::class.java, "context").get(null) as Context?)
                ?.getSharedPreferences("shared_data", Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
            // Clearing the flag makes readRecorded false until this test's config has been read,
            // which the launch waits rely on.
            field(EnvConfig.EnvSettingRecord::class.java, "recorded").set(EnvConfig.recordStore, false)
            made<DialogHelper>(DialogHelper::class.java, "instance")?.let { queue ->
                for (name in listOf("privacyDialog", "upgradeDialog", "noticeDialog")) field(DialogHelper::class.java, name).set(queue, null)
                (field(DialogHelper::class.java, "queuedDialogs").get(queue) as MutableList<*>).clear()
            }
            // Both the app's upgrade manager and the upgrade library's manager hold onto a dialog
            // or callback from the earlier application.
            field(UpgradeManager::class.java, "currentDialog").set(null, null)
            field(com.jalvilin.upgrade.UpgradeManager::class.java, "callback").set(com.jalvilin.upgrade.UpgradeManager.getInstance(), null)
            made<DevelopManager>(DevelopManager::class.java, "instance")?.let { develop ->
                // the About page's callback ends the process on an environment switch
                for (name in listOf("callback", "defaultData", "fragmentCreator")) field(DevelopManager::class.java, name).set(develop, null)
                // params is reachable directly, so it is cleared without reflection.
                develop.params.clear()
                (field(DevelopManager::class.java, "listeners").get(develop) as MutableList<*>).clear()
            }
            made<DevelopHttpLog>(DevelopHttpLog::class.java, "instance")?.let { log ->
                (field(DevelopHttpLog::class.java, "listeners").get(log) as MutableList<*>).clear()
                // The log's entries are cleared after its listeners, so no old listener is told
                // about the clearing.
                log.clear()
            }
            // A push link kept from an earlier test would otherwise be opened when this test's
            // pages start.
            field(PushHelper::class.java, "pendingUrl").set(null, null)
            // the SDKs' one-second call windows
            field(ZALivenessSDK::class.java, "preCallTimeStamp").setLong(null, -1)
            field(ZAIDBankCardSDKManager::class.java, "preCallTimeStamp").setLong(null, -1)
            // The OCR helper's stored context belongs to the earlier application.
            field(ZaOcrApplications::class.java, "context").set(null, null)
            // Each listed static field is set to null, so the next access finds no instance left
            // from an earlier test.
            for ((type, name) in listOf(ForegroundMonitor::class.java to "instance", JumpManager::class.java to "instance",
                PushUrlDispatcher::class.java to "instance", FlutterBridge::class.java to "instance",
                ZALivenessSDK::class.java to "zaLivenessSDK", ZAIDBankCardSDKManager::class.java to "mInstance",
                AuthHelper::class.java to "instance", SARiskControlAPI::class.java to "instance",
                // no subscribers from an earlier test's pages
                EventBus::class.java to "defaultInstance")) field(type, name).set(null, null)
            // the screen of this test's configuration
            field(DisplayUtils::class.java, "metrics").set(null, null)
            // the file provider keeps the roots of the first application's directories
            field(FileProvider::class.java, "sCache").set(null, HashMap<String, Any>())
        }

        /**
         * getDeclaredField only finds fields declared on that exact class, and isAccessible lets
         * private ones be read and written.
         */
        private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

        /** The object of a `by lazy` singleton, if it was made. */
        @Suppress("UNCHECKED_CAST")
        private fun <T> made(type: Class<*>, name: String): T? =
            (field(type, "$name\$delegate").get(null) as Lazy<T>).takeIf { it.isInitialized() }?.value
    }

    companion object {
        /**
         * Waits until no OkHttp call of the app is under way (OkHttp names the thread of a running call
         * after its URL) and their answers have reached the main looper.
         */
        fun awaitNoCalls() {
            // Counts the looks in a row that found no call thread running.
            var quiet = 0
            await {
                // A running call's thread is named after its URL, so the prefix picks out live
                // http calls.
                val running = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }
                quiet = if (running) 0 else quiet + 1
                // a finished call may hand on to a queued one: quiet over several looks
                quiet > 5
            }
        }

        /** Runs the main looper, where the network answers arrive, until the condition holds. */
        fun await(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
            // The timeout is measured in real time, 30 s by default, and the AssertionError fails
            // the calling test.
            val end = System.currentTimeMillis() + timeoutMillis
            while (!condition()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out")
                // Idling runs whatever the network threads posted, and the short sleep gives those
                // threads time to work.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }

        /** The texts of the visible text views on the screen, top to bottom. */
        fun visibleTexts(activity: Activity): List<String> = texts(activity.window.decorView)

        /**
         * The walk is depth first in child order, so text comes out top to bottom for plain
         * layouts. A view that is not VISIBLE hides its whole subtree. Buttons and edit fields
         * count because they are TextViews, and that case is checked before ViewGroup. Blank texts
         * are dropped, so a dialog's title, message and button give a three-item list.
         */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
