// Stands in for the Kotlin Android Extensions output of layout home_cms_list_banner_item_layout (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.home_cms_list_banner_item_layout.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R

val View.tv_floor_name: TextView get() = findViewById(R.id.tv_floor_name)
val View.tv_fieldSubTitle: TextView get() = findViewById(R.id.tv_fieldSubTitle)
val View.rv_cms_list: RecyclerView get() = findViewById(R.id.rv_cms_list)
