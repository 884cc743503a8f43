/*
 * Backs the "mine" screen with LiveData for the signed-in phone number, VIP card, credit result,
 * CMS function list and a loading flag. A listener registered on UserManager in init refreshes
 * these values on login success, login failure and logout, and onCleared removes it. VIP info is
 * requested only for logged-in users whose stored credit status is success. The CMS list is
 * fetched the first time cmsData is read, and a record list blocks overlapping requests.
 * startPhoneAuth checks permissions, then runs one-key login, and opens LoginActivity when
 * permission is denied or login fails.
 */
package com.app.loan.view.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.za.common.util.JsonUtils
import com.za.network.http.ApiClient
import com.za.network.http.ApiClient.ResponseHeaders
import com.za.network.http.ApiClient.ResultCallback
import com.za.network.http.Callbacks
import com.za.runtime.account.AccountWrapper
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.ThirdPartyLogin
import com.obvono.loan.account.api.model.QryUserResponse
import com.obvono.loan.account.api.model.ThirdPartyAuthResponse
import com.obvono.loan.account.ui.LoginActivity
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.model.request.CMSTableRequestParam
import com.obvono.loan.module.login.OneKeyLoginManager
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.addParamAppKey
import com.obvono.loan.network.ignoreSign
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.view.home.request.CreditInfoRequest
import com.obvono.loan.view.mine.model.CMSFunctionResponse
import com.obvono.loan.view.mine.model.RightInfoResponse
import com.obvono.ui.state.CommandState
import com.obvono.ui.utils.ZaxdLog

class MineViewModel : ViewModel() {

    data class VipInfo(
        val showBuyVip: Boolean = false,
        val isVip: Boolean = false,
        val disMoney: String = ""
    )

    /**
     * Reading cmsData the first time creates the LiveData and calls loadCmsData with useCache
     * false, so the first observer starts the fetch without any explicit call.
     */
    val cmsData: MutableLiveData<CMSFunctionResponse> by lazy { MutableLiveData<CMSFunctionResponse>().also { loadCmsData() } }

    val loading: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    val vipInfo: MutableLiveData<VipInfo> by lazy { MutableLiveData() }

    /**
     * Set only by loadCreditInfo and reset to null on login failure or logout, so null means no
     * result yet rather than a failed check.
     */
    val creditPassed: MutableLiveData<Boolean> = MutableLiveData()

    val phoneNumber = MutableLiveData<String>()

    /**
     * Holds "function" while a CMS request is running. It is added before posting and removed by
     * the complete listener.
     */
    private val requestRecords = ArrayList<String>()

    private val loginListener = object : AccountWrapper.AccountListener {

        override fun onLoginSuccess() {
            updatePhoneNumber()
            // Also sent when the profile arrives, which the VIP card reads.
            loadVipInfo()
        }

        override fun onLoginFailure() {
            updatePhoneNumber()
            // Login failure clears both values directly. Logout instead goes through loadVipInfo,
            // which also posts null because nobody is logged in.
            vipInfo.value = null
            creditPassed.value = null
        }

        override fun onLogout() {
            updatePhoneNumber()
            loadVipInfo()
            creditPassed.value = null
        }

    }

    init {
        UserManager.getInstance().addListener(loginListener)
        updatePhoneNumber()
    }

    private fun updatePhoneNumber() {
        // A logged-out user and a logged-in user with a null encryptedMobile both produce "", so
        // observers cannot tell them apart.
        phoneNumber.value = if (UserManager.getInstance().isLoggedIn) {
            UserManager.getInstance().encryptedMobile.orEmpty()
        } else {
            ""
        }
    }

    /**
     * Returns null when logged out, so the caller gets nothing to observe. Otherwise it returns a
     * new LiveData that gets an empty CommandState on success or an error state on failure.
     */
    fun loadCreditInfo(): LiveData<CommandState?>? {
        if (UserManager.getInstance().isLoggedIn.not()) return null

        val mutableLiveData = MutableLiveData<CommandState?>()
        CreditInfoRequest(
            object : ApiClient.DataParser<CreditInfo>() {
                override fun onData(creditInfo: CreditInfo?, responseHeaders: ResponseHeaders) {
                // Login is checked again because it can change while the request runs. A null
                // creditInfo or any status other than STATUS_SUCCESS gives false.
                creditPassed.value = UserManager.getInstance().isLoggedIn && creditInfo != null && creditInfo.creditStatus == CreditInfo.STATUS_SUCCESS
                mutableLiveData.value = CommandState()
            } },
            CreditInfoErrorCallback(mutableLiveData)
        ).loadData()

        return mutableLiveData
    }

    private class CreditInfoErrorCallback(private val liveData: MutableLiveData<CommandState?>) : ResultCallback() {

        override fun onError(error: ApiClient.ApiError, headers: ResponseHeaders?) {
            // Passes the API error code and message to whoever observes the LiveData returned by
            // loadCreditInfo.
            liveData.value = CommandState(error.code, error.message, true)
        }

    }

    fun loadVipInfo() {
        if (!UserManager.getInstance().isLoggedIn) {
            vipInfo.value = null
            return
        }
        // 风控失败，直接不显示月卡
        val creditStatus = UserManager.getInstance().currentAccount?.userInfo?.creditStatus
        // A null vipInfo hides the VIP card. Any status other than CREDIT_SUCCESS, including a
        // missing user info, ends here without a request.
        if (creditStatus != QryUserResponse.CREDIT_SUCCESS) {
            vipInfo.value = null
            return
        }

        NetworkClient.getInstance().addParamAppKey("zadtrans.apiaction.app")
            .setId("rightAPI.queryRightBasicInfo")
            .setSuccessCallback(object : ApiClient.DataParser<RightInfoResponse>() { override fun onData(response: RightInfoResponse?, headers: ResponseHeaders) {
                // A null response leaves the previous vipInfo in place.
                if (response == null) return

                val disMoney = EnvConfig.formatDecimal(response.rightShowThirdPartyAmount, 0)
                // All three conditions must hold. For example, bizMode "QYF" with an empty
                // formatted amount still gives false.
                val showBuyVip =
                    response.showBuyRightEntrance && response.bizMode == "QYF" && !TextUtils.isEmpty(disMoney)

                vipInfo.value = VipInfo(showBuyVip, response.isAlreadyBuyRights, disMoney)
            } })
            .setErrorCallback(VipInfoErrorCallback())
            .postJson()
    }

    private class VipInfoErrorCallback : ResultCallback() {
        override fun onError(error: ApiClient.ApiError, headers: ResponseHeaders?) {
            // Errors are only logged, so vipInfo keeps whatever value it had before.
            ZaxdLog.debug("loadVipInfo onFailure")
        }
    }

    fun loadCmsData(useCache: Boolean = false) {
        // useCache only skips the request when data is already present. With no data yet, the
        // request proceeds.
        if (useCache && cmsData.value != null) {
            ZaxdLog.debug("useCache")
            return
        }

        // 避免重复请求，忽略入参
        if (requestRecords.contains("function")) {
            ZaxdLog.debug("has record")
            return
        }

        ZaxdLog.debug( "add record")
        requestRecords.add("function")

        val request = NetworkClient.getInstance()
            .addParamAppKey("appPageAPI.queryPageInfo.app")
            .setId("appPageAPI.queryPageInfo")
            .setParam(CMSTableRequestParam(componentType = CMSTableRequestParam.COMPONENT_TYPE_MINE))
            .ignoreSign()
            .setSuccessCallback(object : ApiClient.DataParser<CMSFunctionResponse>() { override fun onData(response: CMSFunctionResponse?, headers: ResponseHeaders) {
                // Compares the JSON of the old and new lists, with a null list mapped to "". If
                // cmsData is still null, any response is posted, even a null one. Once a value
                // exists, an identical list, or a null list on both sides, posts nothing and
                // observers are not notified.
                val needUpdate = cmsData.value == null || ((cmsData.value?.list?.let { JsonUtils.toJson(it) } ?: "") != (response?.list?.let { JsonUtils.toJson(it) } ?: "")).also { ZaxdLog.debug("data contain: ${!it}") } // 如果数据一致，则不需更新
                if (needUpdate) {
                    ZaxdLog.debug("cms data changed")
                    cmsData.value = response
                }
            } })
            .setCompleteListener(object : Callbacks.Listener{
                override fun run() {
                    ZaxdLog.debug("remove record")
                    // Clearing the record here lets the next loadCmsData call fetch again.
                    requestRecords.remove("function")
                }
            })

        request.postJson()
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the UserManager singleton would keep calling this listener after the
        // ViewModel is cleared.
        UserManager.getInstance().removeListener(loginListener)
    }

    fun startPhoneAuth(activity: Activity?) {
        // Set to false again by onFinish, onEmptyToken, fallback, failed login, return request, or
        // denied permission.
        loading.value = true

        val manager = OneKeyLoginManager()
        val listener = object : ThirdPartyLogin.Listener<PhoneNumberAuthHelper> {
            override fun onLoading(login: ThirdPartyLogin<PhoneNumberAuthHelper>?) {}

            override fun onError(
                login: ThirdPartyLogin<PhoneNumberAuthHelper>?,
                errorCode: String,
                errorMessage: String
            ) {
                // Reports the outcome of the token login back to manager.
                manager.onLoginResult(false)
            }

            override fun onSuccess(
                login: ThirdPartyLogin<PhoneNumberAuthHelper>?,
                response: ThirdPartyAuthResponse?
            ) {
                manager.onLoginResult(true)
            }

            override fun onFinish(login: ThirdPartyLogin<PhoneNumberAuthHelper>?) {
                loading.value = false
            }

            override fun onEmptyToken(login: ThirdPartyLogin<PhoneNumberAuthHelper>?) {
                loading.value = false
            }

        }
        val login = ThirdPartyLogin(listener)
        manager.setListener(object :
            OneKeyLoginManager.OneKeyLoginListener {
            override fun onTokenReady(authHelper: PhoneNumberAuthHelper?, token: String?) {
                // The auth helper is stored on login before the token is used, and a null token is
                // sent as "".
                login.value = authHelper
                login.login(token.orEmpty())
            }

            override fun onAuthFallback(authHelper: PhoneNumberAuthHelper?) {
                loading.value = false
            }

            override fun onLoginFailed(authHelper: PhoneNumberAuthHelper?) {
                loading.value = false
                // With a null activity, loading is cleared but no login screen opens.
                activity?.let {
                    val intent = Intent(activity, LoginActivity::class.java)
                    it.startActivity(intent)
                }
            }

            override fun onReturnRequested(authHelper: PhoneNumberAuthHelper?) {
                loading.value = false
            }

        })
        // The listener must already be set at this point, because startOneKeyLogin runs only after
        // the permission check reports back.
        manager.checkPermissionAndLogin(object : OneKeyLoginManager.LoginResultListener {
            override fun onResult(permissionsGranted: Boolean) {
                if (permissionsGranted) {
                    // 启动登录
                    manager.startOneKeyLogin()
                } else {
                    // 没有权限，直接跳转登录页
                    loading.value = false
                    activity?.let {
                        val intent = Intent(activity, LoginActivity::class.java)
                        it.startActivity(intent)
                    }
                }
            }
        })
    }

}
