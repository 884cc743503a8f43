// Stands in for the Kotlin Android Extensions output of layout item_bill (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.item_bill.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvono.loan.R

val View.tv_title: TextView get() = findViewById(R.id.tv_title)
val View.img_over: ImageView get() = findViewById(R.id.img_over)
val View.tv_loan_money: TextView get() = findViewById(R.id.tv_loan_money)
val View.tv_loan_date: TextView get() = findViewById(R.id.tv_loan_date)
val View.btn_repay: TextView get() = findViewById(R.id.btn_repay)
