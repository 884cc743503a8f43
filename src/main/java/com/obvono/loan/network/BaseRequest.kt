/*
 * Base class for a gateway POST request. Subclasses supply the params, the id and the app key, and
 * fix the response type through their generic argument. A caller can start a request with
 * bindLoadingLayout or bindLoadingDialog, which store the view in loadingHolder first so the
 * callbacks can later switch or dismiss it, or call loadData directly. loadData wraps the id and
 * params into one JSON body. parseResponse turns a delivered body into T and reports either the
 * data or a business error.
 */
package com.obvono.loan.network

import com.google.gson.Gson
import com.za.network.http.ApiClient
import com.za.network.http.Result
import com.obvono.ui.widget.loading.BaseLoadingLayout
import com.obvono.ui.widget.loading.ReLoadClickListener
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogController
import java.lang.reflect.ParameterizedType

/**
 * T is read back at runtime in parseResponse, so a subclass must extend BaseRequest with a
 * concrete type argument. errorListener receives both transport errors and business errors.
 */
abstract class BaseRequest<T: Any>(
    private val successListener: ApiClient.DataParser<T>?,
    val errorListener: ApiClient.ResultCallback?,
) {
    fun getRequestUrl(): String {
        return GatewayUrlProvider.Endpoints.getGatewayUrl()
    }

    open fun getRequestTag(): String {
        return ""
    }

    open fun getAppKey(): String {
        return ""
    }

    abstract fun getParams(): HashMap<String, Any>?

    abstract fun getRequestId(): String?

    val loadingHolder: LoadingState? = LoadingState()

    /**
     * 绑定 LoadingLayout, 显示加载进度, 并在失败的时候提供点击重试
     */
    fun bindLoadingLayout(layout: BaseLoadingLayout?) {
        loadingHolder?.loadingLayout = layout
        loadingHolder?.loadingLayout?.showLoading()
        // 如果默认的重新加载的监听器不存在, 才新建
        if (layout?.reLoadClickListener == null) {
            // The retry listener is installed only when the layout has none, so binding the same
            // layout again keeps the first listener. A retry shows loading and calls loadData with
            // the same holder.
            layout?.setOnReLoadClickListener(object : ReLoadClickListener {
                override fun onReLoadClick() {
                    layout?.showLoading()
                    loadData()
                }
            })
        }
        loadData()
    }

    fun bindLoadingDialog(dialog: LoadingDialogController?) {
        loadingHolder?.loadingDialog = dialog
        dialog?.show()
        loadData()
    }
    
    fun loadData() {
        val map = HashMap<String, Any>()
        getRequestId()?.let { map["id"] = it }
        // A null params map is sent as an empty string under param; for example, id "7" and no
        // params post {"id":"7","param":""}.
        if (getParams() == null) {
            map["param"] = ""
        } else {
            getParams()?.let {
                map["param"] = it
            }
        }
        NetworkClient.getInstance()
            .setPath(getRequestUrl())
            .addParam("param_app_key", getAppKey())
            .setSuccessCallback(object : ApiClient.DataParser<String>() {
                override fun onData(response: String?, header: ApiClient.ResponseHeaders) {
                    loadingHolder?.loadingDialog?.dismiss()
                    // A business error is passed to errorListener but the layout still shows
                    // content; only transport errors reach showError. Content is shown first, so
                    // an empty view the listener puts up stays.
                    showContent()
                    val error = parseResponse(response, header)
                    error?.let {
                        errorListener?.onError(it, header)
                    }
                }
            })
            .setErrorCallback(object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                    errorListener?.onError(error, headers)
                    loadingHolder?.loadingDialog?.dismiss()
                    showError()
                }
            })
            .addParams(map)
            .postJson()
    }
    
    fun showContent() {
        loadingHolder?.loadingLayout?.showContent()
    }
    
    fun showError() {
        loadingHolder?.loadingLayout?.showLoadFailed()
    }
    
    fun parseResponse(response: String?, header: ApiClient.ResponseHeaders): ApiClient.ApiError? {
        try {
            // If this class is not a direct parameterized subclass, this cast throws and the catch
            // returns GenericError.
            @Suppress("UNCHECKED_CAST") val entityClass =
                (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
            // A String type skips Gson and passes the raw body through unchanged.
            if (entityClass == String::class.java) {
                @Suppress("UNCHECKED_CAST")
                successListener?.onData(response as T?, header)
            } else {
                val data = Gson().fromJson<T>(response, entityClass)
                // A Result that is not successful yields an error built from its code and message,
                // and successListener is not called.
                if (data is Result) {
                    if (data.isSuccess()) {
                        successListener?.onData(data as T, header)
                    } else {
                        return ApiClient.ApiError.create(data.getCode(), data.getMessage())
                    }
                } else {
                    successListener?.onData(data, header)
                }
            }
            return null
        } catch (e: Exception) {
            // Exceptions thrown by successListener itself also land here and are reported to
            // errorListener as GenericError.
            return ApiClient.GenericError()
        }
    }

}
