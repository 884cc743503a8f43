// Stands in for the Kotlin Android Extensions output of layout common_more_recycleview (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.common_more_recycleview

import androidx.fragment.app.Fragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obvono.loan.R
import com.obvono.ui.listView.LoadMoreRecycleView
import com.obvono.ui.widget.loading.LoadingLayout

/**
 * Throws without a fragment view, where the plugin gives null.
 */
val Fragment.refreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.refreshLayout)
val Fragment.rv_more_list: LoadMoreRecycleView get() = view!!.findViewById(R.id.rv_more_list)
val Fragment.repay_loadingLayout: LoadingLayout get() = view!!.findViewById(R.id.repay_loadingLayout)
