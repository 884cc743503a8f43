/*
 * Checks that ZAIDBankCardSDKManager.verifyIDCard starts IDCardDetectActivity for a result with
 * the caller's request code and extras. It also checks that a second call within a second of the
 * first is dropped.
 */
package minofen.com.sdkManager

import android.Manifest
import android.app.Activity
import android.os.SystemClock
import minofen.com.idbankcard.zaidcard.activity.IDCardDetectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerifiedManagerTest {

    @Test
    fun secondCallWithinOneSecondIsDropped() {
        // The camera permission is granted up front, so a denied permission can't be the reason
        // nothing starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdk = ZAIDBankCardSDKManager.getInstance()
        // Returns the activity that the call started for a result, or null when none was started.
        val verify = { front: Boolean ->
            sdk.verifyIDCard(caller, 7, false, front, true, true, "key", "product", "token", "channel")
            shadowOf(caller).nextStartedActivityForResult
        }

        val first = verify(false)
        assertEquals(IDCardDetectActivity::class.java.name, first.intent.component!!.className)
        assertEquals(7, first.requestCode)
        // front = false gives side 1.
        assertEquals(1, first.intent.getIntExtra("side", -1))
        assertEquals("token", first.intent.getStringExtra("token"))
        assertNull(verify(true))
        // Under Robolectric this advances the fake clock by 1001 ms without waiting, just past the
        // one-second window.
        SystemClock.sleep(1001)
        assertNotNull(verify(true))
    }
}
