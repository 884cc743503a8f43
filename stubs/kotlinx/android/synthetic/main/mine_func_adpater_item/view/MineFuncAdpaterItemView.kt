// Stands in for the Kotlin Android Extensions output of layout mine_func_adpater_item (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.mine_func_adpater_item.view

import android.view.View
import android.widget.TextView
import com.obvono.loan.R
import com.obvono.ui.widget.ZAImageView

val View.mine_func_item_icon: ZAImageView get() = findViewById(R.id.mine_func_item_icon)
val View.mine_func_item_tv: TextView get() = findViewById(R.id.mine_func_item_tv)
