/*
 * Provides a hidden entry to the developer screen, guarded by a tap sequence and a code. Taps on
 * the left and right areas update two counters, and after each counted tap showPasswordDialog
 * checks for six left taps and four right taps. Reaching that takes three left taps, then four
 * right taps, then three more left taps. A correct code hides the switch panel and shows the
 * button that starts DevelopActivity.
 */
package com.obvono.ui.develop

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.obvono.ui.R

class DevelopEnter : FrameLayout {

    /**
     * Counts every left tap and is never reset, so passing six without four right taps means the
     * dialog can no longer appear.
     */
    private var leftTaps = 0

    private var rightTaps = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ui_tools_develop, this);

        findViewById<View>(R.id.ui_develop_left).apply {
            setOnClickListener {
                leftTaps += 1
                showPasswordDialog();
            }
        }

        // Right taps only count after exactly three left taps
        findViewById<View>(R.id.ui_develop_right).apply {
            setOnClickListener {
                if (leftTaps == 3) {
                    rightTaps += 1
                    showPasswordDialog();
                }
            }
        }

        findViewById<TextView>(R.id.ui_develop_enter).apply {
            setOnClickListener {
                val intent = Intent(context, DevelopActivity::class.java);
                context.startActivity(intent);
            }
        }

        // Starts in the switch-panel state, with the entry button hidden.
        showSwitchPanel();
    }

    private fun showPasswordDialog() {

        // Only these exact counts open the dialog; any further tap on either side moves past them.
        if (leftTaps == 6 && rightTaps == 4) {

            val editText = EditText(getContext())

            val alert = AlertDialog.Builder(getContext());
            alert.setView(editText);
            alert.setPositiveButton("确定", { _, _ ->
                if ("888888" == editText.text.toString()) {
                    showEnterButton()
                }
            });
            alert.create().show();

        }

    }

    fun showSwitchPanel() {
        findViewById<TextView>(R.id.ui_develop_enter).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.ui_develop_switch).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Reverses showSwitchPanel by swapping which of the two views is visible.
     */
    fun showEnterButton() {

        findViewById<TextView>(R.id.ui_develop_enter).apply {
            visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ui_develop_switch).apply {
            visibility = View.GONE
        }

    }
}
