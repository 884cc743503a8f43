/*
 * Reads the application's version code from the package manager as a string.
 */
package com.za.common.util

import android.app.Application
import android.content.pm.PackageManager

object AppUtils {

    /**
     * The installed version code of the application, or null without an application or package info.
     */
    @JvmStatic
    fun getVersionCode(app: Application?): String? {
        return try {
            // A null app or package manager ends the chain with null; an int version code of 12
            // becomes "12".
            app?.packageManager?.getPackageInfo(app.packageName, 0)?.versionCode?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
