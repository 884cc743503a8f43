/*
 * Abstract version lookup: requestUpgrade reports through Callback.onResult a VersionInfo, or null
 * when no upgrade applies; force selects the dialog type.
 */
package com.jalvilin.upgrade.core

abstract class UpgradeRequest {

    abstract fun requestUpgrade(callback: Callback)

    interface Callback {
        fun onResult(info: VersionInfo?)
    }

    data class VersionInfo(
        val force: Boolean = false,
        val upgradeType: Int? = -1,
        val downloadUrl: String? = "",
        val versionName: String? = "",
        val versionCode: String? = "",
        val desc: String? = "",
        val md5: String? = "",
    )

}
