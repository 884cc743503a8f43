/*
 * Connects the upgrade client to the app's dialogs. The factory builds an UpgradeDialog, hands it
 * to DialogHelper.replaceUpgradeDialog and returns null, so DialogHelper decides when it appears.
 * The same dialog is kept in currentDialog, which the factory, the click listeners and
 * UpgradeProgressListener all read or clear, so progress callbacks can redraw it. init must run
 * with the Application first.
 */
package com.obvono.loan.view.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalvilin.upgrade.UpgradeCallback
import com.jalvilin.upgrade.UpgradeClient
import com.jalvilin.upgrade.UpgradeConfig
import com.jalvilin.upgrade.core.DialogFactory
import com.jalvilin.upgrade.core.UpgradeNotifier
import com.jalvilin.upgrade.core.UpgradeRequest
import com.jalvilin.upgrade.impl.VersionRequest
import com.za.runtime.RuntimeManager
import com.obvono.loan.MainActivity
import com.obvono.loan.R
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.tools.ChannelUtils

object UpgradeManager {

    /**
     * This only ever holds an UpgradeDialog or null, and the casts in UpgradeProgressListener rely
     * on that.
     */
    private var currentDialog: Dialog? = null

    fun init(application: Application) {
        val request = VersionRequest("ZAXD", ChannelUtils.getChannel())
        val builder = UpgradeConfig.Builder()
        builder.activityListener = UpgradeActivityFilter()
        // dialogFactory is declared below, but it is already initialized here, because the
        // object's properties are set up before any of its functions can run.
        UpgradeClient.getInstance().start(application, request, dialogFactory, builder.build())
    }

    private val dialogFactory = object: DialogFactory() {

        override fun createOptionalDialog(activity: Activity, versionInfo: UpgradeRequest.VersionInfo, downloadProxy: UpgradeNotifier): Dialog? {
            // UpgradeProgressListener reads currentDialog on each callback, so its updates reach
            // whichever dialog is stored at that moment.
            downloadProxy.notifyResult(UpgradeProgressListener)
            val dialog = UpgradeDialog(activity, false, versionInfo.desc)
            dialog.setStartListener(OptionalUpgradeClickListener(downloadProxy))
            currentDialog = dialog
            DialogHelper.instance.replaceUpgradeDialog(activity, dialog)
            return null
        }

        // Same as the optional path, except that the close icon is hidden and the start click
        // leaves the dialog open so it can show progress.
        override fun createForceDialog(activity: Activity, versionInfo: UpgradeRequest.VersionInfo, downloadProxy: UpgradeNotifier): Dialog? {
            downloadProxy.notifyResult(UpgradeProgressListener)
            val dialog = UpgradeDialog(activity, true, versionInfo.desc)
            dialog.setStartListener(ForceUpgradeClickListener(downloadProxy))
            currentDialog = dialog
            DialogHelper.instance.replaceUpgradeDialog(activity, dialog)
            return null
        }

        // Only a stored dialog that is actually on screen counts; one still waiting behind
        // DialogHelper's gates does not.
        override fun shouldSkip(): Boolean {
            return currentDialog != null && currentDialog!!.isShowing
        }
    }

    private class OptionalUpgradeClickListener(private val downloadProxy: UpgradeNotifier) : View.OnClickListener {

        /**
         * Closes the optional dialog right after reporting, so currentDialog becomes null and
         * later progress callbacks do nothing. If DialogHelper showed the dialog, its dismiss
         * listener then lets the next gated dialog appear.
         */
        override fun onClick(v: View) {
            downloadProxy.reportVersionInfo()
            swapDialog(null)
            RuntimeManager.analytics.onClick("版本更新", "立即更新", null)
        }
    }

    private class ForceUpgradeClickListener (private val downloadProxy: UpgradeNotifier) : View.OnClickListener {

        override fun onClick(v: View) {
            downloadProxy.reportVersionInfo()
            RuntimeManager.analytics.onClick("强制更新", "立即更新", null)
        }
    }

    // updates the current upgrade dialog as the download state changes
    object UpgradeProgressListener : UpgradeCallback {

        /**
         * State 1 passes progress straight to the bar, and state 0 sets it to 0. States 2 and 3
         * reset the bar, bring back the start button with its default text and clear
         * currentDialog, so further callbacks are ignored until a new dialog is stored.
         */
        override fun onStateChanged(state: Int, progress: Int) {
            when(state) {
                0 -> {
                    if (currentDialog != null) {
                        (currentDialog as UpgradeDialog).updateProgress(0)
                    }
                }
                1 -> {
                    if (currentDialog != null) {
                        (currentDialog as UpgradeDialog).updateProgress(progress)
                    }
                }
                2 -> {
                    if (currentDialog != null) {
                        (currentDialog as UpgradeDialog).updateProgress(0)
                        (currentDialog as UpgradeDialog).showDefaultAction()
                        currentDialog = null
                    }
                }
                3 -> {
                    if (currentDialog != null) {
                        (currentDialog as UpgradeDialog).updateProgress(0)
                        (currentDialog as UpgradeDialog).showDefaultAction()
                        currentDialog = null
                    }
                }
            }
        }
    }

    private fun swapDialog(dialog: Dialog?) {
        // Dismisses only a dialog that is on screen; in either case the reference is replaced.
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
        }
        currentDialog = dialog
    }

    class UpgradeActivityFilter : UpgradeConfig.ActivityListener {

        /**
         * Returns false outside the native environment and for an activity whose localClassName
         * equals MainActivity's simple name. localClassName drops the app package prefix, so that
         * match depends on the activity sitting directly in that package.
         */
        override fun onActivity(activity: Activity): Boolean {
            if (!EnvConfig.isNativeEnv()) {
                return false
            }
            if (activity.localClassName.contentEquals(MainActivity::class.java.simpleName)) {
                return false
            }
            return true
        }
    }

    class UpgradeDialog(context: Context, private var force: Boolean, desc: String?) : Dialog(context, R.style.BaseDialog) {

        /**
         * This is declared above init so its null initializer runs first, and setupViews then sees
         * desc.
         */
        private var description: String? = null
        private var startListener: View.OnClickListener? = null

        init {
            description = desc
            setupViews()
        }

        private fun setupViews() {
            setContentView(R.layout.dialog_upgrade)
            setCanceledOnTouchOutside(false)
            setCancelable(false)

            findViewById<TextView>(R.id.upgrade_desc).text = description ?: ""

            // A forced upgrade hides the close icon, and its label copies that visibility; since
            // the dialog is also not cancelable, the user cannot close it.
            findViewById<ImageView>(R.id.upgrade_close).visibility = if (force) View.GONE else View.VISIBLE
            findViewById<View>(R.id.upgrade_close_label).visibility = findViewById<ImageView>(R.id.upgrade_close).visibility
            findViewById<ImageView>(R.id.upgrade_close).setOnClickListener {
                dismiss()
            }
            // Clicks are passed to the listener set after construction, so until setStartListener
            // is called a tap does nothing.
            findViewById<TextView>(R.id.upgrade_start).setOnClickListener {
                startListener?.onClick(it)
            }
        }

        /**
         * Swaps the start button for the progress bar, and showStartText does the reverse.
         */
        fun updateProgress(progress: Int) {
            findViewById<LinearLayout>(R.id.upgrade_progress_layout).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.upgrade_progress).progress = progress
            findViewById<TextView>(R.id.upgrade_start).visibility = View.GONE
        }

        fun showDefaultAction() {
            showStartText("立即体验")
        }

        private fun showStartText(s: String) {
            findViewById<TextView>(R.id.upgrade_start).visibility = View.VISIBLE
            findViewById<TextView>(R.id.upgrade_start).text = s
            findViewById<LinearLayout>(R.id.upgrade_progress_layout).visibility = View.GONE
        }

        fun setStartListener(listener: View.OnClickListener) {
            this.startListener = listener
        }
    }
}
