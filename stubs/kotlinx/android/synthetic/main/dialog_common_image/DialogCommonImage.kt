// Stands in for the Kotlin Android Extensions output of layout dialog_common_image (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.dialog_common_image

import android.app.Dialog
import android.widget.TextView
import com.obvono.ui.widget.ZAImageView
import com.obvono.loan.R

val Dialog.ads_iv: ZAImageView get() = findViewById(R.id.ads_iv)
val Dialog.btn_close: TextView get() = findViewById(R.id.btn_close)
