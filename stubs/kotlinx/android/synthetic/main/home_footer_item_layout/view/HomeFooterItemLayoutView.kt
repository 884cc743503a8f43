// Stands in for the Kotlin Android Extensions output of layout home_footer_item_layout (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.home_footer_item_layout.view

import android.view.View
import android.widget.TextView
import com.obvono.loan.R

val View.iv_intro_left: TextView get() = findViewById(R.id.iv_intro_left)
val View.iv_intro_right: TextView get() = findViewById(R.id.iv_intro_right)
val View.iv_footer_service: TextView get() = findViewById(R.id.iv_footer_service)
