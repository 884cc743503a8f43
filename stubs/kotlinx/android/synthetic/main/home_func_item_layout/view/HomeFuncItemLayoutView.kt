// Stands in for the Kotlin Android Extensions output of layout home_func_item_layout (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.home_func_item_layout.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R

val View.funcRvList: RecyclerView get() = findViewById(R.id.funcRvList)
