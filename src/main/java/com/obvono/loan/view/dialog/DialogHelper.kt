/*
 * Keeps one shared instance that shows app dialogs in the fixed order privacy, upgrade, notice,
 * then queued ones. Each gate returns true while its dialog is pending, and that stops
 * showQueuedDialogs at that gate. The dismiss listener that each gate installs clears the gate's
 * field and calls showQueuedDialogs again, so the next gate gets its turn. An upgrade dialog is
 * only held here, and the notice gate only runs, when the context is a MainTabActivity.
 */
package com.obvono.loan.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.obvono.loan.MainTabActivity

class DialogHelper private constructor() {

    companion object {
        val instance: DialogHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogHelper()
        }
    }

    private var privacyDialog: Dialog? = null
    private var upgradeDialog: Dialog? = null
    private var noticeDialog: Dialog? = null

    private val queuedDialogs = ArrayList<Dialog?>()

    /**
     * A null dialog adds nothing and only re-runs the gates.
     */
    fun showDialog(context: Context, dialog: Dialog? = null) {
        if (dialog != null) {
            queuedDialogs.add(dialog)
        }
        showQueuedDialogs(context)
    }

    @Synchronized
    fun replaceUpgradeDialog(context: Context, dialog: Dialog?) {
        if (!isMainActivity(context)) {
            dialog?.show()
            return
        }
        // The old dialog's listener is removed before it is dismissed, because that listener would
        // set upgradeDialog to null and re-run the queue, which could drop the dialog stored on
        // the next line. A dialog that is stored but not yet shown is simply replaced.
        upgradeDialog?.takeIf { it.isShowing }?.let {
            upgradeDialog?.setOnDismissListener(null)
            upgradeDialog?.dismiss()
        }
        upgradeDialog = dialog
        showQueuedDialogs(context)
    }

    @Synchronized
    private fun showQueuedDialogs(context: Context) {
        // show order: privacy dialog > upgrade dialog > notice dialog > queued dialogs
        if (showPrivacyDialog(context)) {
            return
        }

        if (showUpgradeDialog(context)) {
            return
        }

        if (showNoticeDialog(context)) {
            return
        }

        // Every waiting dialog is shown at once, not one after another, and removeAll with the
        // same snapshot drops exactly the entries handled here.
        queuedDialogs.toList().onEach {
            it?.let { queuedDialog ->
                if (!queuedDialog.isShowing) {
                    queuedDialog.show()
                }
            }
        }.also {
            queuedDialogs.removeAll(it)
        }
    }

    /**
     * The Dialog is built once and kept in privacyDialog. After the user agrees, createDialog
     * returns null, so this returns false and the queue moves on.
     */
    private fun showPrivacyDialog(context: Context): Boolean {
        val privacy = PrivacyDialog()
        if (privacyDialog == null) {
            privacyDialog = privacy.createDialog(context) ?: return false
        }

        val accepted = privacy.isPrivacyAccepted()
        if (accepted) {
            privacyDialog = null
            return false
        }

        // show the dialogs sequentially
        privacyDialog?.takeIf { !it.isShowing }?.let {
            privacyDialog?.setOnDismissListener {
                privacyDialog = null
                showQueuedDialogs(context)
            }
            privacyDialog?.show()
        }
        // This returns true even when the dialog is already showing, which keeps the lower gates
        // blocked.
        return true
    }

    private fun showUpgradeDialog(context: Context): Boolean {
        upgradeDialog?.takeIf {
            !it.isShowing
        }?.also {
            upgradeDialog?.setOnDismissListener {
                upgradeDialog = null
                showQueuedDialogs(context)
            }
            upgradeDialog?.show()
        }
        // This is true whenever an upgrade dialog is stored, whether it is shown or not, so notice
        // and queued dialogs wait for its dismiss listener.
        return upgradeDialog != null
    }

    private fun showNoticeDialog(context: Context): Boolean {
        if (!isMainActivity(context)) {
            return false
        }
        if (noticeDialog == null) {
            noticeDialog = RealNameDialogHelper().createRealNameDialog(context) ?: return false
        }
        noticeDialog?.takeIf {
            !it.isShowing
        }?.also {
            noticeDialog?.setOnDismissListener {
                noticeDialog = null
                showQueuedDialogs(context)
            }
            noticeDialog?.show()
        }
        return noticeDialog != null
    }

    private fun isMainActivity(context: Context): Boolean {
        return context is MainTabActivity
    }
}
