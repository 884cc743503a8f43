/*
 * Starts the manifest's application and every declared activity under Robolectric, with
 * TestGateway started before and stopped after each test. One test checks what the setup of
 * ZALoanApp leaves in RuntimeManager and in the libraries it starts; the other builds each
 * activity through create, start and resume with the extras its callers would send, and expects a
 * content view with children unless the screen is listed in noLayout.
 */
package com.obvono.loan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.minofen.liveness.ZALivenessSDK
import com.minofen.liveness.model.LivenessBean
import com.obvono.loan.account.UserManager
import com.obvono.loan.app.ZALoanApp
import com.obvono.loan.tools.analytics.SensorsTracker
import com.obvono.loan.view.notification.model.NotificationListResponse
import com.sensorsdata.risk_control.api.SARiskControlAPI
import com.za.runtime.RuntimeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val gateway = TestGateway()

    @Before
    fun pointAtServer() {
        gateway.start()
    }

    @After
    fun stopServer() = gateway.stop()

    @Test
    fun manifestApplicationRunsItsSetup() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric instantiates the manifest's application class, so its setup has already run
        // by this point.
        assertTrue(app is ZALoanApp)
        // set only once the main-process check passed, after the runtime registry
        assertSame(app, ZALoanApp.getLoanApp())
        assertSame(UserManager.getInstance(), RuntimeManager.account)
        assertEquals("official", RuntimeManager.tag)
        assertTrue(Fresco.hasBeenInitialized())
        // analytics through the registry; risk control started
        assertTrue(RuntimeManager.analytics is SensorsTracker)
        // The exact class must be SARiskControlAPI itself, not a subclass returned in its place.
        assertEquals(SARiskControlAPI::class.java, SARiskControlAPI.sharedInstance().javaClass)
    }

    @Test
    fun everyManifestActivityInflatesItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // Pins the declared count: an added or removed activity fails here until its extras and
        // noLayout entry are considered.
        assertEquals(27, activities.size)
        // what the callers put in the intents
        PermissionsUtil.requestPermission(app, object : PermissionListener {
            override fun permissionGranted(permission: Array<String>) {}
            override fun permissionDenied(permission: Array<String>) {}
        }, Manifest.permission.CAMERA)
        // With the camera granted and a front camera at id 1, startDetect starts LivenessActivity
        // for result from caller, and that intent is reused as its extras.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZALivenessSDK.getInstance().startDetect(caller, LivenessBean(), 1)
        // Keyed by activity class name; any activity not listed here is started with an empty
        // intent.
        val extras = mapOf<String, Intent>(
            "com.github.dfqin.grantor.PermissionActivity" to shadowOf(app).nextStartedActivity,
            "com.obvono.loan.view.web.WebActivity" to Intent().putExtra("url", PAGE),
            "com.obvono.loan.module.web.activity.FFH5Activity" to
                Intent().putExtra("key_bundle", Bundle().apply { putString("key_param_1", PAGE) }),
            "com.obvono.loan.view.notification.NotificationDetailActivity" to Intent().putExtra("detail_data",
                NotificationListResponse.MessageDto(recordId = 501, title = "公告", content = "内容", sendTime = "2024-01-01")),
            "com.obvono.loan.view.tradepwd.TradePwdOtpVerifyActivity" to Intent().putExtra("bizFrom", "forgetTradePwd"),
            "com.obvono.loan.view.tradepwd.TradePwdBankVerifyActivity" to Intent().putExtra("verifyToken", "123456"),
            "com.obvono.loan.view.tradepwd.TradePwdBankAndIDVerifyActivity" to Intent().putExtra("verifyToken", "123456")
                .putExtra("key_bank_name", "工商银行(尾号3445)").putExtra("key_card_author", "*伟"),
            "com.obvono.loan.view.tradepwd.TradePwdSettingActivity" to Intent().putExtra("verifyToken", "123456")
                .putExtra("bizFrom", "forgetTradePwd"),
            "com.obvono.loan.view.tradepwd.TradePwdSettingEnsureActivity" to Intent().putExtra("verifyToken", "123456")
                .putExtra("bizFrom", "forgetTradePwd").putExtra("firstTradePwd", "147258"),
            "com.minofen.liveness.LivenessActivity" to shadowOf(caller).nextStartedActivityForResult.intent
        )
        // screens without a layout of their own: the WeChat and permission callbacks, the OCR stand-in
        val noLayout = setOf(
            "com.obvono.loan.wxapi.WXEntryActivity",
            "com.github.dfqin.grantor.PermissionActivity",
            "minofen.com.idbankcard.zaidcard.activity.IDCardDetectActivity"
        )
        for (info in activities) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<out Activity>
            // The copy keeps the recorded action and extras but sets the component to the activity
            // under test, since an empty or borrowed intent would not point at it.
            val intent = Intent(extras[info.name] ?: Intent()).setClass(app, type)
            // Any throwable during setup is rethrown as an AssertionError naming the activity, so
            // the failure says which screen did not start.
            val activity = try {
                Robolectric.buildActivity(type, intent).setup().get()
            } catch (e: Throwable) {
                throw AssertionError("${info.name} does not start", e)
            }
            if (info.name !in noLayout) {
                // android.R.id.content holds what setContentView added; zero children means no
                // layout was set.
                val content = activity.findViewById<ViewGroup>(android.R.id.content)
                assertTrue("${info.name} shows no layout", content.childCount > 0)
            }
        }
    }

    companion object {
        /**
         * The URL given to both web screens as their page.
         */
        const val PAGE = "https://h5.example/page"
    }
}
