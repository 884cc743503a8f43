// Stands in for the Kotlin Android Extensions output of layout home_credit_card_item_layout (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.home_credit_card_item_layout.view

import android.view.View
import com.obvono.loan.R
import com.obvono.loan.view.home.HomeCreditCardView

val View.credit_card_view: HomeCreditCardView get() = findViewById(R.id.credit_card_view)
