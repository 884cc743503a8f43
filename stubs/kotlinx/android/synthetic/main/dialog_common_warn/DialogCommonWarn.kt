// Stands in for the Kotlin Android Extensions output of layout dialog_common_warn (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.dialog_common_warn

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.obvono.loan.R

val Dialog.warn_desc: TextView get() = findViewById(R.id.warn_desc)
val Dialog.act_left: TextView get() = findViewById(R.id.act_left)
val Dialog.act_right: TextView get() = findViewById(R.id.act_right)
val Dialog.act_line: View get() = findViewById(R.id.act_line)
