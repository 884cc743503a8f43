/*
 * Receives the download states and percent that UpgradeManager posts on the main thread.
 */
package com.jalvilin.upgrade

/**
 * Download state of the new version: 0 started (progress 0), 1 progress in percent, 2 finished and
 * verified, 3 failed.
 */
interface UpgradeCallback {
    fun onStateChanged(state: Int, progress: Int)
}
