// Stands in for the Kotlin Android Extensions output of layout home_tab_layout (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.home_tab_layout

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obvono.loan.R
import com.obvono.ui.widget.loading.LoadingLayout

/**
 * Throws without a fragment view, where the plugin gives null, and nothing is cached.
 */
val Fragment.iv_home_logo: ImageView get() = view!!.findViewById(R.id.iv_home_logo)
val Fragment.tv_home_top_desc: TextView get() = view!!.findViewById(R.id.tv_home_top_desc)
val Fragment.iv_home_mgs: TextView get() = view!!.findViewById(R.id.iv_home_mgs)
val Fragment.home_refresh: SmartRefreshLayout get() = view!!.findViewById(R.id.home_refresh)
val Fragment.rv_home_list: RecyclerView get() = view!!.findViewById(R.id.rv_home_list)
val Fragment.loadingLayout: LoadingLayout get() = view!!.findViewById(R.id.loadingLayout)
