// Stands in for the Kotlin Android Extensions output of layout common_recyleview (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.common_recyleview

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obvono.loan.R
import com.obvono.ui.widget.loading.LoadingLayout

/**
 * Throws without a fragment view, where the plugin gives null.
 */
val Fragment.refreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.refreshLayout)
val Fragment.rv_list: RecyclerView get() = view!!.findViewById(R.id.rv_list)
val Fragment.loadingLayout: LoadingLayout get() = view!!.findViewById(R.id.loadingLayout)
