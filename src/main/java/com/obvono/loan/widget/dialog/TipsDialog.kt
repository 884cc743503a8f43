/*
 * Shows a titled message with one button, filled from a TipsData value. The button is wired only
 * inside setData. On tap it asks the optional DismissCheck whether the dialog may close.
 */
package com.obvono.loan.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import com.obvono.loan.R
import kotlinx.android.synthetic.main.dialog_common_tips.*

class TipsDialog(context: Context) : Dialog(context, R.style.BaseDialog) {
    private var listener: DismissCheck? = null

    data class TipsData(
        val title: String?,
        val desc: String,
        val btnText: String,
        val isDescHtml: Boolean
    ) {
        override fun toString(): String {
            return "Data(title=$title, desc=$desc, btnText=$btnText, isDescHtml=$isDescHtml)"
        }
    }

    interface DismissCheck {
        fun canDismiss(): Boolean
    }

    init {
        setContentView(R.layout.dialog_common_tips)
        setCanceledOnTouchOutside(false)
    }

    fun setData(data: TipsData?): TipsDialog {
        // A null value leaves every view unchanged and gives the button no click action.
        if (data == null) return this
        tip_title.text = data.title
        tip_title.visibility = if (data.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val detail = if (data.isDescHtml) {
            Html.fromHtml(data.desc)
        } else {
            data.desc
        }
        tip_desc.text = detail
        tip_btn.text = data.btnText
        tip_btn.setOnClickListener {
            // The dialog closes when no check is set or the check returns true. Only an explicit
            // false keeps it open.
            if (listener?.canDismiss() != false) {
                dismiss()
            }
        }
        return this
    }

    fun setDismissCheck(listener: DismissCheck): TipsDialog {
        this.listener = listener
        return this
    }

}
