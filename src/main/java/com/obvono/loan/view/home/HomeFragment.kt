/*
 * Shows the home tab as a pull-to-refresh list driven by a HomeViewModel. initViews creates the
 * view model, starts a refresh, attaches the adapter and observes three LiveData streams: the item
 * list replaces the adapter data, floor data stops the refresh spinner, and credit data picks the
 * logo and tagline. The reload button, the pull gesture and later resumes all call back into the
 * view model.
 */
package com.obvono.loan.view.home

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.za.runtime.account.AccountWrapper
import com.obvono.loan.R
import com.obvono.loan.account.UserManager
import com.obvono.loan.view.home.adapter.HomeListAdapter
import com.obvono.loan.view.home.viewmodel.HomeViewModel
import com.obvono.loan.view.notification.NotificationActivity
import com.obvono.ui.BaseFragment
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.widget.loading.ReLoadClickListener
import kotlinx.android.synthetic.main.home_tab_layout.*

class HomeFragment : BaseFragment() {

    private var viewModel: HomeViewModel? = null
    private var adapter: HomeListAdapter? = null
    // Cleared at the end of the first onResume.
    private var isFirstResume = true

    // Capacity 5 is a sizing hint; each non-null dataListData value replaces this list.
    private var items: ArrayList<Any> = ArrayList(5)

    override val layoutId: Int
        get() = R.layout.home_tab_layout

    override fun initViews() {
        RecyclerViewLayouts.setVerticalLayout(rv_home_list)
        // 初始化viewModel & 刷新
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        viewModel?.refresh(true, loadingLayout)
        adapter = HomeListAdapter(this, items)
        rv_home_list.adapter = adapter
        // 观察数组获取卡片数据 -一切 渲染都永数据改变来决定
        viewModel?.dataListData?.observe(this, Observer {
            // Null values are ignored, so the adapter keeps its last list.
            if (it != null) {
                items = it
                updateAdapter()
            }
        })

        viewModel?.homeFloorData?.observe(this, Observer {
            if (it != null) {
                // finishRefresh is called only here, so the spinner stops once floor data arrives.
                home_refresh.finishRefresh()
            }
        })

        viewModel?.creditData?.observe(this, Observer {
            if (it != null) {
                // A null credit value leaves the logo and tagline from the layout.
                if (!it.isDiversionUser) {
                    iv_home_logo.setImageResource(R.drawable.ic_home_logo)
                    tv_home_top_desc.text = "快速便捷 安全低息"
                } else {
                    iv_home_logo.setImageResource(R.drawable.ic_home_logo_dc)
                    tv_home_top_desc.text = "高额低息 极速到账"
                }
            }
        })

        loadingLayout?.setOnReLoadClickListener(object : ReLoadClickListener{
            override fun onReLoadClick() {
                // Shows loading at once, then repeats the start-up refresh.
                loadingLayout.showLoading()
                viewModel?.refresh(true, loadingLayout)
            }
        })


        iv_home_mgs.setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                // Notifications open only after a successful login and while the fragment has an
                // activity; a failed login does nothing.
                UserManager.getInstance().login(object : AccountWrapper.LoginCallback{

                    override fun onSuccess() {
                        activity?.let {
                            val intent = Intent(it, NotificationActivity::class.java)
                            it.startActivity(intent)
                        }
                    }

                    override fun onFailure() {

                    }

                })
            }

        })
        home_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Releases the adapter first, then refreshes with false rather than the start-up
                // true; new items come through the dataListData observer.
                adapter?.release()
                viewModel?.refresh(false, loadingLayout)
            }

        })
    }

    private fun updateAdapter() {
        // The whole list is handed over and redrawn at once.
        adapter?.setItems(items)
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped so the load stays with the refresh(true) in initViews.
        // Later resumes reload only floors, function cards and carousel, with no full refresh.
        if (!isFirstResume) {
            viewModel?.loadHomeFloors(false, loadingLayout)
            viewModel?.loadFunctionCards()
            viewModel?.loadCarousel()
        }
        isFirstResume = false
    }

}
