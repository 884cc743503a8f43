// Stands in for the Kotlin Android Extensions output of layout dialog_common_tips (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.dialog_common_tips

import android.app.Dialog
import android.widget.TextView
import com.obvono.loan.R

val Dialog.tip_title: TextView get() = findViewById(R.id.tip_title)
val Dialog.tip_desc: TextView get() = findViewById(R.id.tip_desc)
val Dialog.tip_btn: TextView get() = findViewById(R.id.tip_btn)
