/*
 * Shows a warning text with a left button and an optional right button, separated by a line, all
 * set through chained setters. Until setLeftButton is called, the left button just dismisses the
 * dialog. The right button and the line stay hidden until setRightButton reveals them. Each button
 * calls its stored listener with the dialog at click time.
 */
package com.obvono.loan.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.View
import com.obvono.loan.R
import kotlinx.android.synthetic.main.dialog_common_warn.*

class WarnDialog(context: Context) : Dialog(context, R.style.BaseDialog) {

    // This is the default action for the left button. A replacement listener must dismiss the
    // dialog itself if that is needed.
    private var leftListener: WarnListener? = object : WarnListener {
        override fun onAction(dialog: WarnDialog) {
            dismiss()
        }
    }
    private var rightListener: WarnListener? = null

    init {
        setContentView(R.layout.dialog_common_warn)
        setCanceledOnTouchOutside(false)

        act_right.visibility = View.GONE
        act_line.visibility = View.GONE
        act_left.setOnClickListener { leftListener?.onAction(this) }
    }

    interface WarnListener {
        fun onAction(dialog: WarnDialog)
    }

    fun setDescription(desc: String, html: Boolean = false): WarnDialog {
        warn_desc.text = if (html) {
            Html.fromHtml(desc)
        } else {
            desc
        }
        return this
    }


    fun setLeftButton(btnName: String, listener: WarnListener, colored: Boolean? = false): WarnDialog {
        act_left.text = btnName
        act_left.setTextColor(resolveColor(colored))
        this@WarnDialog.leftListener = listener
        act_left.setOnClickListener {
            leftListener?.onAction(this)
        }
        return this
    }

    fun setRightButton(btnName: String, listener: WarnListener, colored: Boolean? = true): WarnDialog {
        act_right.text = btnName
        act_right.setTextColor(resolveColor(colored))
        act_right.visibility = View.VISIBLE
        act_line.visibility = View.VISIBLE
        this@WarnDialog.rightListener = listener
        act_right.setOnClickListener {
            rightListener?.onAction(this)
        }
        return this
    }


    // Only true selects the first color, while false and null both give the second. So by default
    // the left button gets the second color and the right button the first.
    private fun resolveColor(colored: Boolean?): Int {
        return when (colored) {
            true -> Color.parseColor("#12C287")
            else -> Color.parseColor("#B3B3B3")
        }
    }

}
