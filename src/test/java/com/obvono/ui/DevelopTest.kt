/*
 * Checks the developer tools: the shared DevelopHttpLog feeding DevelopHttpLogActivity's list and
 * detail tabs, and DevelopActivity's environment switches, whose dialog saves a URL and tag that a
 * new DefaultEnvironmentSettings then reads back. Each test sets the runtime environment through
 * RuntimeManager before launching its screen, and initUi runs before each test.
 */
package com.obvono.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.tabs.TabLayout
import com.obvono.ui.develop.DevelopActivity
import com.obvono.ui.develop.DevelopHttpLog
import com.obvono.ui.develop.DevelopHttpLogActivity
import com.obvono.ui.develop.DevelopManager
import com.obvono.ui.toolbar.ZAToolBar
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import com.za.runtime.environment.EnvironmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DevelopTest {

    @Before
    fun init() = initUi()

    /**
     * Depth-first walk of text in a view tree; any TextView subclass counts, and other leaf views
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun httpLogKeepsTheNewestEntriesAndShowsThem() {
        RuntimeManager.setEnvironment(EnvironmentManager.DefaultEnvironmentSettings(Environment.DEV, false))
        val log = DevelopHttpLog.instance
        // The log is a shared instance, so it is enabled and cleared first; leftovers from other
        // tests would change the counts.
        log.enabled = true
        log.clear()
        // 105 entries against a list of 100: the oldest five are gone, so the list runs newest
        // first from api.104 down to api.5.
        for (i in 0 until 105) {
            log.addEntry(DevelopHttpLog.LogEntry().apply {
                id = "api.$i"
                url = "http://127.0.0.1/gw"
                requestHeaders = "{\"Content-Type\":\"application/json\"}"
                requestParams = "{\"id\":\"api.$i\"}"
                response = "{\"resultCode\":\"0\"}"
            })
        }
        val activity = launch(DevelopHttpLogActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.ui_httplog_content)
        assertEquals(100, list.adapter.count)
        assertEquals("api.104", (list.adapter.getItem(0) as DevelopHttpLog.LogEntry).id)
        assertEquals("api.5", (list.adapter.getItem(99) as DevelopHttpLog.LogEntry).id)

        // Clicking the first row opens the detail pane with three tabs.
        list.performItemClick(null, 0, 0)
        idle()
        val tabs = activity.findViewById<TabLayout>(R.id.ui_develop_tablayout)
        assertEquals(listOf("info", "httpReq", "httpRsp"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(activity.findViewById<FrameLayout>(R.id.ui_httplog_detail).isShown)
    }

    @Test
    fun environmentSwitchIsReadBackBySettings() {
        RuntimeManager.setEnvironment(EnvironmentManager.DefaultEnvironmentSettings(Environment.PRD, true))
        // Default URLs for the three environments; the dialog pre-fills from these.
        DevelopManager.instance.defaultData = DevelopManager.DefaultData("https://prd/", "https://uat/", "https://dev/")
        val activity = launch(DevelopActivity::class.java)
        assertTrue("调试" in texts(activity.findViewById<ZAToolBar>(R.id.toolBar)))
        val prd = activity.findViewById<SwitchCompat>(R.id.ui_prd_switch)
        assertTrue(prd.isChecked)
        // In this PRD setting the PRD switch shows checked but cannot be changed.
        assertFalse(prd.isEnabled)

        // Turning the test switch on opens a dialog pre-filled with the dev default.
        activity.findViewById<SwitchCompat>(R.id.ui_tes_switch).isChecked = true
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("https://dev/", dialog.findViewById<EditText>(R.id.ui_env_edit_url).text.toString())
        dialog.findViewById<EditText>(R.id.ui_env_edit_url).setText("http://127.0.0.1:8080/")
        dialog.findViewById<EditText>(R.id.ui_env_edit_tag).setText("local")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Built with the same PRD arguments yet it reads DEV with the entered URL and tag, so the
        // choice is stored beyond the activity.
        val settings = EnvironmentManager.DefaultEnvironmentSettings(Environment.PRD, true)
        assertEquals(Environment.DEV, settings.env)
        assertEquals("http://127.0.0.1:8080/", settings.getUrl())
        assertEquals("local", settings.getTag())
        // Choosing test unchecks PRD, and the description shows the URL and tag on two lines.
        assertFalse(prd.isChecked)
        assertEquals("http://127.0.0.1:8080/\ntag:local", activity.findViewById<TextView>(R.id.ui_tes_desc).text)
    }
}
