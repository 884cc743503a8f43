/*
 * Shows a CMS sub-field as a vertical list of loan product cards and handles taps on each card's
 * tv_go_loan button. Each bind attaches a new DuoLaiListAdapter over subFieldList, which makes a
 * DuoLaiItemHolder for every entry. An item holder fills logo, titles, amount, rate and corner
 * label. On a tap it first checks privacy consent, then either prepares a SupplierLoginRequest
 * whose JSON reply may open a targetUrl, or opens fieldLinkUrl directly.
 */
package com.obvono.loan.view.home.banner

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.za.network.http.ApiClient.DataParser
import com.za.network.http.ApiClient.ResponseHeaders
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.dialog.PrivacyDialogHelper
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.loan.view.home.request.SupplierLoginRequest
import com.obvono.ui.BaseActivity
import com.obvono.ui.image.ImageLoader
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.widget.ZAImageView
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import org.json.JSONObject

class Floor3001Holder : BaseAdapterItem<HomeCmsFloorModel.SubField>() {

    override fun getLayoutId(): Int {
        return R.layout.home_cms_floor_3001_item_layout
    }

    override fun onItemReady() {
        val list = itemView.findViewById<RecyclerView>(R.id.duoLaiRvList)
        RecyclerViewLayouts.setVerticalLayout(list)
    }

    override fun onBindData(data: HomeCmsFloorModel.SubField?, position: Int) {
        val duoLaiRvList: RecyclerView = itemView.findViewById(R.id.duoLaiRvList)
        duoLaiRvList.adapter = DuoLaiListAdapter(context as Activity, data?.subFieldList)
    }

    override fun initViews() {
    }

    open class DuoLaiItemHolder : BaseAdapterItem<HomeCmsFloorModel.SubFieldList>() {
        /**
         * Privacy dialog cached between taps so repeated taps reuse it; cleared on dismiss or once
         * consent is found.
         */
        private var dialog: Dialog? = null
        override fun getLayoutId(): Int {
            return R.layout.floor_3001_item_layout
        }

        override fun onItemReady() {
            val tvGoLoan: TextView = itemView.findViewById(R.id.tv_go_loan)
            tvGoLoan.setOnClickListener {
                // While consent is missing, showDialog returns true and the tap goes no further.
                if (showDialog(context)) return@setOnClickListener
                if (TextUtils.equals(data.isUnionLogin, "")) {
                    // Only targetUrl in the reply is acted on, and a web page opens only when it
                    // is non-empty.
                    val callback = object : DataParser<String>() {
                        override fun onData(data: String?, headers: ResponseHeaders) {
                            data?.let {
                                val json = JSONObject(it)
                                json.optString("message")
                                val targetUrl = json.optString("targetUrl")
                                if (!TextUtils.isEmpty(targetUrl)) {
                                    Navigator.openWebPage(context, targetUrl)
                                }
                            }
                        }
                    }
                    //登录检测请求
                    val request = SupplierLoginRequest(callback, FlowErrorCallback())
                    // Null flowNo or dcProductCode are sent as empty strings; context must be a
                    // BaseActivity for the loading dialog cast.
                    request.flowNo = data?.flowNo ?: ""
                    request.productCode = data.dcProductCode ?: ""
                    request.bindLoadingDialog(LoadingDialogHelper(context as BaseActivity))
                } else {
                    Navigator.openWebPage(context, data.fieldLinkUrl)
                }
            }
        }

        override fun onBindData(list: HomeCmsFloorModel.SubFieldList?, position: Int) {
            val url = list?.fieldImgUrl
            ImageLoader.loadImage(url, itemView.findViewById<ZAImageView>(R.id.iv_logo))
            itemView.findViewById<TextView>(R.id.tv_label).text = list?.fieldSubTitle
            itemView.findViewById<TextView>(R.id.tv_title).text = list?.fieldTitle
            itemView.findViewById<TextView>(R.id.tv_availableMoney).text = list?.availableMoney
            itemView.findViewById<TextView>(R.id.tv_rate).text = list?.rate
            // tv_label first gets fieldSubTitle, but a non-empty cornerMark replaces that text and
            // shows the label; otherwise the label is hidden.
            if (!TextUtils.isEmpty(list?.cornerMark)) {
                itemView.findViewById<TextView>(R.id.tv_label).text = list?.cornerMark
                itemView.findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_label).visibility = View.GONE
            }
        }

        /**
         * Returns true when the tap must wait for consent. If the helper yields no dialog, the
         * check passes. With consent recorded, the cache is dropped and false returned; otherwise
         * the dialog is shown unless already visible, and dismissing it clears the cache.
         */
        private fun showDialog(context: Context): Boolean {
            val privacyHelper = PrivacyDialogHelper()
            if (dialog == null) {
                dialog = privacyHelper.createPrivacyDialog(context) ?: return false
            }

            if (privacyHelper.isPrivacyAgreed()) {
                dialog = null
                return false
            }

            if (dialog != null && !dialog!!.isShowing) {
                dialog?.setOnDismissListener { dialog = null }
                dialog?.show()
            }
            return true
        }

        override fun initViews() {
        }
    }

    open class DuoLaiListAdapter : BaseListAdapter<Any> {
        constructor(context: Activity, items: List<Any>?) : super(context, items)

        override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
            // Every entry gets a DuoLaiItemHolder, giving one row type.
            return (DuoLaiItemHolder() as? IAdapterItem<Any>)!!
        }

        override fun getItemKey(item: Any?): Any {
            // Each item is its own key, so a null item throws.
            return item!!
        }
    }
}
