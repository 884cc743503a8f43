// Stands in for the Kotlin Android Extensions output of layout mine_tab_layout (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.mine_tab_layout

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R

/**
 * Every property here throws when the fragment has no view, where the plugin's lookup gives null,
 * and each read searches the tree instead of the plugin's cache.
 */
val Fragment.mine_user_layout: RelativeLayout get() = view!!.findViewById(R.id.mine_user_layout)
val Fragment.mine_user_phone: TextView get() = view!!.findViewById(R.id.mine_user_phone)
val Fragment.mine_login_desc: TextView get() = view!!.findViewById(R.id.mine_login_desc)
val Fragment.mine_user_arrow: TextView get() = view!!.findViewById(R.id.mine_user_arrow)
val Fragment.view_gap: View get() = view!!.findViewById(R.id.view_gap)
val Fragment.cont_vip: LinearLayout get() = view!!.findViewById(R.id.cont_vip)
val Fragment.img_check: TextView get() = view!!.findViewById(R.id.img_check)
val Fragment.tv_vip_desc: TextView get() = view!!.findViewById(R.id.tv_vip_desc)
val Fragment.btn_buy: TextView get() = view!!.findViewById(R.id.btn_buy)
val Fragment.mine_function: RecyclerView get() = view!!.findViewById(R.id.mine_function)
val Fragment.mine_vip: TextView get() = view!!.findViewById(R.id.mine_vip)
val Fragment.mine_cards: TextView get() = view!!.findViewById(R.id.mine_cards)
val Fragment.mine_prove: TextView get() = view!!.findViewById(R.id.mine_prove)
val Fragment.mine_help: TextView get() = view!!.findViewById(R.id.mine_help)
val Fragment.mine_service: TextView get() = view!!.findViewById(R.id.mine_service)
val Fragment.mine_wx: TextView get() = view!!.findViewById(R.id.mine_wx)
val Fragment.mine_about: TextView get() = view!!.findViewById(R.id.mine_about)
