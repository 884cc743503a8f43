/*
 * Exercises SDK features through the running app: the forced upgrade download from the tabs, the
 * page-left analytics event and the ID-card capture call. TestGateway is started in the field
 * initialiser, so each test instance gets its own, and stopped after each test. updateFromTheTabs
 * carries the upgrade flow shared by both download tests, setting the version the gateway offers
 * and returning the activity starts made after the download ended.
 */
package com.obvono.loan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.view.dialog.UpgradeManager.UpgradeDialog
import com.obvono.loan.view.splash.PermissionActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import minofen.com.idbankcard.zaidcard.activity.IDCardDetectActivity
import minofen.com.sdkManager.ZAIDBankCardSDKManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The SDK modules' jobs where the running app reaches them. */
@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val gateway = TestGateway().start()

    @After
    fun stopServer() = gateway.stop()

    /** The tabs after privacy consent: the version check's dialog, "update" clicked; the activities started meanwhile. */
    private fun updateFromTheTabs(forceStatus: Int, md5: String?): List<Intent> {
        // forceStatus and md5 go into the gateway's version answer; the privacy flag is stored
        // before the tabs start so they reach the version check.
        gateway.server.setVersion(forceStatus, md5)
        EnvConfig.setNativeEnv(true)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_state", true).commit()
        Robolectric.buildActivity(MainTabActivity::class.java).setup()
        // forced: the dialog without a close button
        val forced = { ShadowDialog.getShownDialogs().lastOrNull { it is UpgradeDialog && it.isShowing &&
            it.findViewById<View>(R.id.upgrade_close).visibility == View.GONE } }
        // Only the forced dialog, whose close button is gone, ends the wait.
        TestGateway.await { forced() != null }
        val dialog = forced()!!
        // Starts made before the click are discarded, so the returned list holds only those after
        // it.
        generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val start = dialog.findViewById<TextView>(R.id.upgrade_start)
        assertEquals("立即更新", start.text.toString())
        start.performClick()
        // the download's end, finished or failed, gives the button back
        TestGateway.await { start.visibility == View.VISIBLE && start.text.toString() == "立即体验" }
        // The progress area is hidden again once the button is back, for either outcome.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.upgrade_progress_layout).visibility)
        return generateSequence { shadowOf(app).nextStartedActivity }.toList()
    }

    @Test
    fun forcedVersionOnTheTabsDownloadsAndHandsTheApkToTheInstaller() {
        // The returned starts may still be empty when the installer comes after the button
        // changes, so the wait keeps collecting later starts until one arrives.
        val started = updateFromTheTabs(1, null).toMutableList()
        // the installer is handed the file after the finished state
        TestGateway.await { started.addAll(generateSequence { shadowOf(app).nextStartedActivity }); started.isNotEmpty() }
        // Exactly one start: a view intent for the APK MIME type whose content URI comes from the
        // app's file provider, with upgrade.apk saved in the external files directory.
        val installer = started.single()
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("com.obvono.loan.fileprovider", installer.data!!.authority)
        assertTrue(File(app.getExternalFilesDir(null), "upgrade.apk").exists())
    }

    @Test
    fun downloadWithAWrongMd5Fails() {
        // With a wrong MD5, no activity is started after the download and no upgrade.apk is left
        // behind.
        assertEquals(emptyList<Intent>(), updateFromTheTabs(1, "0".repeat(32)))
        assertFalse(File(app.getExternalFilesDir(null), "upgrade.apk").exists())
    }

    @Test
    fun leavingAPageSendsPageLeftWithItsDuration() {
        val events = java.util.Collections.synchronizedList(mutableListOf<Pair<String, JSONObject>>())
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, properties -> events.add(name to properties); true }
        val page = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        // Half a second on the page gives the lower bound checked for the event's duration.
        Thread.sleep(500)
        // the first-run notice is left for the guide
        page.get().findViewById<View>(R.id.btn_ok).performClick()
        page.pause()
        TestGateway.await { events.any { it.first == "PageLeft" } }
        val left = events.first { it.first == "PageLeft" }.second
        assertEquals(PermissionActivity::class.java.name, left.getString("\$screen_name"))
        // in seconds
        assertTrue(left.getDouble("\$event_duration") in 0.5..5.0)
        // the risk-control properties every event carries
        assertTrue(left.has("run_id"))
    }

    /**
     * Records the request and result codes of the last result delivered to it.
     */
    class Caller : Activity() {
        var result: Pair<Int, Int>? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = requestCode to resultCode
        }
    }

    @Test
    fun idCardCallAsksForTheCameraThenReturnsTheCaptureResultToItsCaller() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        // Calls the SDK with request code 9 and returns only the ID-card capture activities
        // started for result from caller.
        val verify = {
            ZAIDBankCardSDKManager.getInstance().verifyIDCard(caller, 9, false, true, true, true, "key", "product", "token", "channel")
            generateSequence { shadowOf(caller).nextStartedActivityForResult }
                .filter { it.intent.component?.className == IDCardDetectActivity::class.java.name }.toList()
        }

        // Without the camera permission the first call starts no capture but asks the caller for
        // CAMERA.
        assertEquals(emptyList<Any>(), verify())
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(caller).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Moves the device clock on by just over a second before the call is repeated.
        SystemClock.sleep(1001)
        val started = verify().single()
        val capture = Robolectric.buildActivity(IDCardDetectActivity::class.java, started.intent).setup().get()
        // The capture's result is delivered back to caller as a device would; it must arrive as
        // ZA_OCR_FAILURE under request code 9.
        shadowOf(caller).receiveResult(started.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        assertEquals(9 to ZAIDBankCardSDKManager.ZA_OCR_FAILURE, caller.result)
    }
}
