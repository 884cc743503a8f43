/*
 * Robolectric tests of the risk-control SDK. The first rebuilds its singleton with chosen options
 * and reads the device properties it collects. The second routes a touch on a Spinner with an
 * empty adapter through the listener that trackSpinnerEvent returns, and passes as long as nothing
 * throws.
 */
package com.sensorsdata.risk_control

import android.app.Activity
import android.os.Build
import android.view.MotionEvent
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.sensorsdata.risk_control.api.SARiskControlAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RiskControlTest {

    @Test
    fun staticPropertiesHoldTheDeviceFields() {
        val app = RuntimeEnvironment.getApplication()
        // the app's own start (ZALoanApp) already started the singleton with its options
        SARiskControlAPI::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // enableTrackAppList is what makes app_list appear, and setIgnoredProperty keeps "serial"
        // out of the properties, as the last check expects.
        SARiskControlAPI.startWithConfigOptions(app, SARiskControlAPI.RCConfigOptions()
            .enableTrackAppList(true, true).setIgnoredProperty(listOf("serial")))

        val props = SARiskControlAPI.sharedInstance().staticProperty
        // The backslash stops Kotlin from reading $model as a template, so the key is the literal
        // "$model".
        assertEquals(Build.MODEL, props.getString("\$model"))
        assertEquals("Android", props.getString("\$os"))
        assertEquals(Build.VERSION.SDK_INT, props.getInt("os_version_int"))
        assertEquals(app.packageName, props.getString("app_package_name"))
        // app_list is the last key: every helper before it answered
        assertEquals(app.packageName, props.getJSONArray("app_list").getString(0))
        assertFalse(props.has("serial"))
    }

    @Test
    fun touchOnASpinnerWithNothingSelectedGoesThrough() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val spinner = Spinner(activity)
        // With the id and the empty adapter, the listener gets a view that has an id but no
        // selected item, which is the case this test covers.
        spinner.id = android.R.id.text1
        spinner.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mutableListOf())
        val listener = SARiskControlAPI.sharedInstance().trackSpinnerEvent(activity, spinner)
        spinner.setOnTouchListener(listener)
        spinner.onItemSelectedListener = listener
        // No assertion follows, so the test fails only if dispatching the event throws.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }
}
