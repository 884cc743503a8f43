// Stands in for the Kotlin Android Extensions output of layout item_deal (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.item_deal.view

import android.view.View
import android.widget.TextView
import com.obvono.loan.R

val View.tv_money: TextView get() = findViewById(R.id.tv_money)
val View.tv_date: TextView get() = findViewById(R.id.tv_date)
val View.tv_status: TextView get() = findViewById(R.id.tv_status)
