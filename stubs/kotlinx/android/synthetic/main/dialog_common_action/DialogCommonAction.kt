// Stands in for the Kotlin Android Extensions output of layout dialog_common_action (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.dialog_common_action

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.obvono.loan.R

val Dialog.btn_cancel: TextView get() = findViewById(R.id.btn_cancel)
val Dialog.btn_margin: View get() = findViewById(R.id.btn_margin)
val Dialog.btn_close: TextView get() = findViewById(R.id.btn_close)
val Dialog.dialog_action_desc: TextView get() = findViewById(R.id.dialog_action_desc)
val Dialog.dialog_action_title: TextView get() = findViewById(R.id.dialog_action_title)
val Dialog.btn_confirm: TextView get() = findViewById(R.id.btn_confirm)
