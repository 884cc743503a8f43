/*
 * Robolectric tests of the runtime's helpers after RuntimeManager.init: environment settings that
 * keep URL and tag overrides outside PRD, date formatting and conversion by DateFormatType,
 * masking of phone and ID numbers, and a boolean preference round trip.
 */
package com.za

import org.robolectric.RuntimeEnvironment
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.za.common.util.PreferenceStore
import com.za.common.util.StringMasker
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import com.za.runtime.environment.EnvironmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RuntimeTest {

    @Before
    fun init() = RuntimeManager.init(RuntimeEnvironment.getApplication(), "test")

    @Test
    fun environmentKeepsOverridesOutsidePrdOnly() {
        // A second instance built with the same arguments sees the values set here, so they are
        // kept beyond any one instance.
        val settings = EnvironmentManager.DefaultEnvironmentSettings(Environment.PRD, true)
        settings.env = Environment.DEV
        settings.setUrl("http://127.0.0.1:8080/")
        settings.setTag("dev-tag")
        settings.env = Environment.PRD
        settings.setUrl("http://elsewhere/")
        assertNull(settings.getUrl())
        assertNull(settings.getTag())

        val restored = EnvironmentManager.DefaultEnvironmentSettings(Environment.PRD, true)
        assertEquals(Environment.PRD, restored.env)
        restored.env = Environment.DEV
        assertEquals("http://127.0.0.1:8080/", restored.getUrl())
        assertEquals("dev-tag", restored.getTag())
    }

    @Test
    fun datesFormatAndConvertByType() {
        // Calendar months count from 0, hence Calendar.MARCH; set leaves the current milliseconds
        // in place, and no format here shows them.
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 8, 9, 10) }.time
        assertEquals("20240305", DateUtils.formatDate(date, DateFormatType.YYYYMMDD))
        // This type drops leading zeros from month and day but keeps them in the time, giving 3.5
        // yet 08:09:10.
        assertEquals("2024.3.5 08:09:10", DateUtils.formatDate(date, DateFormatType.YYYY_M_D_HH_MM_SS_DOT))
        // Input with either dashes or dots converts, and text that parses as neither gives null.
        assertEquals("2024.03.05", DateUtils.convertToFormat("2024-03-05 08:09:10", DateFormatType.YYYY_MM_DD_DOT))
        assertEquals("2024-03-05", DateUtils.convertToFormat("2024.03.05 08:09:10", DateFormatType.YYYY_MM_DD_EN))
        assertNull(DateUtils.convertToFormat("5th of March", DateFormatType.YYYY_MM_DD_EN))
    }

    @Test
    fun masksPhoneAndIdNumbers() {
        // An 11-digit number keeps its first 3 and last 4 digits, while the 7-character one comes
        // back unchanged.
        assertEquals("138****5678", StringMasker.maskPhone("13812345678"))
        assertEquals("1381234", StringMasker.maskPhone("1381234"))
        // An 18-character ID keeps 5 leading characters and 1 trailing one with 12 stars between,
        // so a final X stays.
        assertEquals("11010************4", StringMasker.maskIdCard("110101199001011234"))
        assertEquals("11010************X", StringMasker.maskIdCard("11010119900101123X"))
    }

    @Test
    fun booleanPreferencesRoundTrip() {
        // An unset key reads as false.
        assertFalse(PreferenceStore.getBoolean("has_show_permission"))
        PreferenceStore.putBoolean("has_show_permission", true)
        assertTrue(PreferenceStore.getBoolean("has_show_permission"))
    }
}
