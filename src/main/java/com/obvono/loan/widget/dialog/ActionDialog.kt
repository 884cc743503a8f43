/*
 * Builds a confirmation dialog that callers configure through chained setters, each returning the
 * same dialog. Construction hides the cancel, spacer and close buttons and blanks both texts, so
 * callers reveal only what they need. The confirm button does nothing until setConfirm is called.
 * Its listener then receives the dialog, which stays open unless the listener dismisses it.
 */
package com.obvono.loan.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.obvono.loan.R
import kotlinx.android.synthetic.main.dialog_common_action.*

class ActionDialog(context: Context) : Dialog(context, R.style.BaseDialog) {

    private var listener: ActionListener? = null

    init {
        setContentView(R.layout.dialog_common_action)
        setCanceledOnTouchOutside(false)

        btn_cancel.visibility = View.GONE
        btn_margin.visibility = View.GONE
        btn_close.visibility = View.GONE
        btn_close.setOnClickListener {
            dismiss()
        }

        dialog_action_desc.text = ""
        dialog_action_title.text = ""
    }

    fun setTitle(title: String): ActionDialog {
        dialog_action_title.text = title
        return this
    }

    fun setDesc(desc: String): ActionDialog {
        dialog_action_desc.text = desc
        return this
    }

    fun setCloseVisible(visible: Boolean): ActionDialog {
        btn_close.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setCancelVisible(visible: Boolean): ActionDialog {
        val visibility = if (visible) View.VISIBLE else View.GONE
        btn_cancel.visibility = visibility
        btn_margin.visibility = visibility
        btn_cancel.isEnabled = visible
        // This listener is set again on each call, and cancel only dismisses the dialog, with no
        // callback to the caller.
        btn_cancel.setOnClickListener {
            dismiss()
        }
        return this
    }

    fun setConfirm(btnName: String, listener: ActionListener): ActionDialog {
        this.listener = listener
        btn_confirm.text = btnName
        btn_confirm.setOnClickListener {
            // The stored listener is read at click time, so a later setConfirm call replaces the
            // action.
            this.listener?.onAction(this)
        }
        return this
    }

    interface ActionListener {
        fun onAction(dialog: ActionDialog)
    }

}
