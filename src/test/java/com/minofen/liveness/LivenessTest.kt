/*
 * Runs the liveness SDK under Robolectric against local HTTPS hosts and checks what it reports and
 * what it logs. Each test first queues a response on HttpsHosts, then acts, then reads back the
 * recorded request as a pair of the addressed host and the request itself; stop closes the hosts
 * after every test.
 */
package com.minofen.liveness

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.minofen.HttpsHosts
import com.minofen.liveness.log.LogInfoService
import com.minofen.liveness.model.LivenessBean
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class LivenessTest {

    private val hosts = HttpsHosts()

    @After
    fun stop() = hosts.close()

    @Test
    fun detectionWithoutLicenceReturnsNoAuthToTheCaller() {
        // The single queued empty JSON answers the log post that the refused detection sends,
        // which takeRequest returns at the end.
        hosts.enqueue(MockResponse().setBody("{}"))
        // The camera permission, a back camera at id 0 and a front camera at id 1 are in place
        // before LivenessActivity is built from the intent below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Request code 133 must come back unchanged as the requestCode of the activity the SDK
        // starts for result from caller.
        ZALivenessSDK.getInstance().startDetect(caller, LivenessBean().apply { duration = 15f }, 133)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(133, started.requestCode)
        val liveness = Robolectric.buildActivity(LivenessActivity::class.java, started.intent).setup().get()
        // Polls for up to 30 s of real time: each pass runs the main looper's due tasks, then
        // sleeps 10 ms so work on other threads can post back, until the activity finishes.
        val end = System.currentTimeMillis() + 30_000
        while (!liveness.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(Activity.RESULT_OK, shadowOf(liveness).resultCode)
        val bean = shadowOf(liveness).resultIntent.getParcelableExtra<LivenessBean>("key_bean")!!
        assertEquals(ZALivenessSDK.ZA_DETECT_NO_AUTH, bean.result)
        // The first requestParams entry of the posted log must carry longType 1 and, as content,
        // the same resultMsg the bean returned.
        val log = JSON.parseObject(hosts.takeRequest()!!.second.body.readUtf8()).getJSONArray("requestParams").getJSONObject(0)
        assertEquals("1", log.getString("longType"))
        assertEquals(bean.resultMsg, log.getString("content"))
    }

    @Test
    fun sessionLogIsPostedAsJson() {
        hosts.enqueue(MockResponse().setBody("{}"))
        // setLogInfo is handed the whole JSON body; the check below expects its one entry to
        // arrive unchanged.
        LogInfoService.setLogInfo(JSONObject().fluentPut("requestParams", listOf(mapOf("content" to "x"))))
        val (host, request) = hosts.takeRequest()!!
        assertEquals("ocrsdk.example:443", host)
        assertEquals("POST /za-ocr-sdk/v1/record HTTP/1.1", request.requestLine)
        assertEquals("x", JSON.parseObject(request.body.readUtf8()).getJSONArray("requestParams").getJSONObject(0).getString("content"))
    }
}
