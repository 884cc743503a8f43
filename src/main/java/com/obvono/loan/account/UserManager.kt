/*
 * Keeps the single signed-in account for the process. At construction it restores the account from
 * default shared preferences, and it keeps the account in step with the server's user-info query.
 * saveLogin and logout replace or clear the account. refreshUserInfo fetches the profile, stores
 * the whole AccountInfo as JSON under "user_info_name", and notifies the registered
 * AccountListeners on the main thread. Getters return empty strings when there is no account.
 */
package com.obvono.loan.account

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import com.za.common.util.JsonUtils
import com.za.common.util.StringMasker
import com.za.network.http.ApiClient
import com.za.network.http.ApiClient.ResponseHeaders
import com.za.network.http.Callbacks
import com.za.runtime.RuntimeManager
import com.za.runtime.account.AccountWrapper
import com.obvono.loan.account.api.model.QryUserResponse
import com.obvono.loan.account.api.model.UserLoginModel
import com.obvono.loan.account.ui.LoginActivity
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam

/**
 * 账号管理类
 */
class UserManager : AccountWrapper {


    companion object {
        /**
         * Synchronized lazy creation runs the constructor, which reads preferences and may start a
         * network refresh, only once, even if threads race on the first call.
         */
        private val manager: UserManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }

        @JvmStatic
        fun getInstance(): UserManager = manager
    }


    /**
     * Null means logged out. saveLogin replaces it, logout clears it, and refreshUserInfo fills in
     * its profile.
     */
    private var accountInfo : AccountInfo? = null

    fun getUserId() : String{
        return accountInfo?.userId ?: ""
    }

    /**
     * Only a non-null accessKey counts, so an empty key still reads as logged in.
     */
    val isLoggedIn : Boolean
        get() = accountInfo?.accessKey != null

    val accessKey : String
        get() = accountInfo?.accessKey ?: ""

    fun getThirdUserNo() : String{
        return accountInfo?.thirdUserNo ?: ""
    }

    override val mobile : String
        get() = accountInfo?.mobile ?: ""

    val encryptedMobile : String
        get() = if (mobile.isNotEmpty()) StringMasker.maskPhone(mobile) ?: "" else ""

    private val mainHandler : Handler = Handler(Looper.getMainLooper())

    /**
     * Changed only by addListener and removeListener; it is iterated inside posts to mainHandler.
     */
    private val listeners = java.util.ArrayList<AccountWrapper.AccountListener>()
    constructor(){
        // Restores a saved account, if one exists, and refreshes its profile at once with the
        // stored accessKey.
        val sp : SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(RuntimeManager.application)
        sp?.getString("user_info_name", "")?.takeIf {
            it.isNotEmpty()
        }?.let {
            accountInfo = JsonUtils.fromJson(it, AccountInfo::class.java)
            refreshUserInfo()
        }
    }

    val currentAccount : AccountInfo?
        get() = accountInfo

    fun saveLogin(model : UserLoginModel?){
        // A fresh object drops any earlier userInfo and responseJson. Only the four login fields
        // are copied.
        accountInfo = AccountInfo()
        accountInfo?.mobile = model?.mobile
        accountInfo?.accessKey = model?.accessKey
        accountInfo?.thirdUserNo = model?.thirdUserNo
        accountInfo?.userId = model?.userId
        refreshUserInfo()
        // This notification is immediate. refreshUserInfo may later post another onLoginSuccess if
        // the fetched profile serializes differently.
        mainHandler.post {
            for (listener in listeners) {
                listener?.onLoginSuccess()
            }
        }
    }

    private fun queryUserInfo(
            dataCallback : ApiClient.DataParser<QryUserResponse>?,
            errorCallback : ApiClient.ResultCallback?,
            startCallback : Callbacks.LoadingListener?,
            finishCallback : Callbacks.Listener?
    ) {
        // Without an accessKey no request is sent and none of the callbacks run.
        if(isLoggedIn){
            NetworkClient.getInstance().setId("userAPI.queryUserInfo").setParam(mapOf(
                    "accessKey" to accessKey
                ))
                    .setLoadingListener(object : Callbacks.LoadingListener {
                        override fun run() {
                            startCallback?.run()
                        }
                    })
                    .setCompleteListener(object : Callbacks.Listener {
                        override fun run() {
                            finishCallback?.run()
                        }
                    })
                    .setSuccessCallback(object : ApiClient.DataParser<String>() {
                        override fun onData(json: String?, header: ResponseHeaders) {
                            // The raw body is kept before parsing, even when it is null or empty.
                            accountInfo?.responseJson = json
                            // A null or empty body skips dataCallback, so refreshUserInfo neither
                            // stores the account nor notifies listeners.
                            json.takeIf { it.isNullOrEmpty().not() }?.let {
                                dataCallback?.onData(JsonUtils.fromJson(it, QryUserResponse::class.java),header)
                            }
                        }
                    })
                    .setErrorCallback(object : ApiClient.ResultCallback() {
                        override fun onError(error: ApiClient.ApiError, headers: ResponseHeaders?) {
                            errorCallback?.onError(error,headers)
                        }
                    })
                    .postJson()
        }

    }

    fun refreshUserInfo(
        dataCallback : ApiClient.DataParser<QryUserResponse>? = null,
        errorCallback : ApiClient.ResultCallback? = null,
        startCallback : Callbacks.LoadingListener? = null,
        finishCallback : Callbacks.Listener? = null
    ) {
        queryUserInfo(object : ApiClient.DataParser<QryUserResponse>(){
            override fun onData(response: QryUserResponse?, header: ResponseHeaders) {
                // Both sides are serialized to JSON and compared as strings. For example, a saved
                // profile differing in one field from the response marks the account changed; an
                // identical one does not.
                val old = JsonUtils.toJson(accountInfo?.userInfo ?: "")
                val new = JsonUtils.toJson(response ?: "")
                var changed = old != new
                // An old side that serializes to an empty string is always treated as changed.
                if("" == old){
                    changed = true // 判断是否是第一次键登录
                }
                accountInfo?.userInfo = response
                val sp : SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(RuntimeManager.application)
                // Persists the whole account, including accessKey and responseJson, which the
                // constructor reads back later.
                sp?.edit()?.putString("user_info_name", JsonUtils.toJson(accountInfo ?: ""))?.apply()
                // The caller's callback runs after storage and before the listeners, which are
                // posted to the main thread.
                dataCallback?.onData(response,header)
                if(changed){
                    // Listeners hear onLoginSuccess only when the profile changed. The account is
                    // stored and the callback runs either way.
                    mainHandler.post {
                        for (listener in listeners) {
                            listener?.onLoginSuccess()
                        }
                    }
                }
            }
        }, errorCallback, startCallback, finishCallback)
    }

    override fun login(callback: AccountWrapper.LoginCallback) {
        if (isLoggedIn) {
            // An existing session succeeds at once without showing the login screen.
            callback.onSuccess()
            return
        }
        // Starts LoginActivity from the application context and passes the caller's callback to
        // it.
        LoginActivity.start(RuntimeManager.application, callback)
    }

    fun logout() {
        // Clearing the in-memory account first makes isLoggedIn false before the posted listeners
        // run.
        accountInfo = null
        val sp: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(RuntimeManager.application)
        sp?.edit()?.remove("user_info_name")?.apply()
        mainHandler.post {
            for (listener in listeners) {
                listener?.onLogout()
            }
        }

    }

    fun addListener(listener: AccountWrapper.AccountListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AccountWrapper.AccountListener) {
        listeners.remove(listener)
    }
    
    private var requestSeq = 0
    fun nextRequestSeq(): Int {
        // Post-increment returns the current value and then advances it, so calls yield 0, 1, 2,
        // and so on.
        return requestSeq ++
    }

}
