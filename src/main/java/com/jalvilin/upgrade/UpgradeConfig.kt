/*
 * Holds optional settings for the upgrade flow, built through Builder; the ActivityListener's
 * Boolean result decides per activity whether an upgrade dialog may appear.
 */
package com.jalvilin.upgrade

import android.app.Activity

class UpgradeConfig private constructor(builder: Builder) {

    val activityListener: ActivityListener? = builder.activityListener

    data class Builder(
        var activityListener: ActivityListener? = null,
    ) {
        fun build(): UpgradeConfig {
            return UpgradeConfig(this)
        }
    }

    interface ActivityListener {
        fun onActivity(activity: Activity): Boolean
    }
}
