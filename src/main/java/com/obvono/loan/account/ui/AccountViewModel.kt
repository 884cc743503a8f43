/*
 * Turns UserManager's current account into display values for the account screen: a masked phone
 * title, the user name, an ID-card row, a password row and two phone links, each held in its own
 * LiveData. loadAccountState reads one account snapshot and sets the first four.
 * updateModifySwitch combines that account with the cached phone config, so the links appear only
 * after the config has been stored. The init block registers the listener, loads the state once
 * and starts the config fetch. onCleared unregisters the listener. All updates use setValue, so
 * they must run on the main thread.
 */
package com.obvono.loan.account.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.za.common.util.StringMasker
import com.za.runtime.account.AccountWrapper
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.ModifyPhoneRepository
import com.obvono.loan.account.api.model.ModifyPhoneConfigResponse
import com.obvono.loan.account.api.model.QryUserResponse
import com.obvono.ui.state.CommandState

/**
 * Holds the account screen's display state. It is rebuilt through sessionListener when a profile
 * arrives or on logout, and the modify switch is rebuilt once the phone config arrives.
 */
class AccountViewModel : ViewModel() {

    private val accountTitle = MutableLiveData<String>()
    private val userName = MutableLiveData<String>()
    private val certState = MutableLiveData<IDCard>()
    private val passwordState = MutableLiveData<Password>()
    private var modifySwitch = MutableLiveData<ModifySwitch>()

    /**
     * Stays null until a fetch reports state "success". Until then updateModifySwitch returns
     * early, so session events leave modifySwitch without a value.
     */
    private var phoneConfig: ModifyPhoneConfigResponse? = null

    private val sessionListener =
        object : AccountWrapper.AccountListener {
            override fun onLoginSuccess() {
                // Also sent when a refreshed profile arrives, so the rows show the query's values.
                loadAccountState()
                updateModifySwitch()
            }

            // A failed login leaves every displayed row as it was.
            override fun onLoginFailure() {}

            override fun onLogout() {
                // Rebuilds from whatever UserManager reports after the logout, so the rows fall
                // back to their no-account values.
                loadAccountState()
                updateModifySwitch()
            }
        }

    init {
        // Paired with removeListener in onCleared; the singleton would otherwise keep this
        // ViewModel reachable after it is cleared.
        UserManager.getInstance().addListener(sessionListener)
        loadAccountState()
        ModifyPhoneRepository().fetchModifyPhoneConfig().observeForever {
            // Only a "success" state is stored. Any other state, or a null emission, keeps the
            // previous config. A later success replaces it.
            if ("success" == it?.state) {
                phoneConfig = it.data
                updateModifySwitch()
            }
        }
    }

    fun getAccountTitle(): MutableLiveData<String> {
        return accountTitle
    }

    fun getUserName(): MutableLiveData<String> {
        return userName
    }

    fun getCertState(): MutableLiveData<IDCard> {
        return certState
    }

    fun getPasswordState(): MutableLiveData<Password> {
        return passwordState
    }

    fun getModifySwitch(): MutableLiveData<ModifySwitch> {
        return modifySwitch
    }

    private fun loadAccountState() {
        val account = UserManager.getInstance().currentAccount
        // The title comes from UserManager's mobile rather than from the account's userInfo.
        accountTitle.setValue(StringMasker.maskPhone(UserManager.getInstance().mobile))

        userName.setValue(account?.userInfo?.userName ?: "")

        // A missing certificate number is masked as an empty string.
        val number = StringMasker.maskIdCard(account?.userInfo?.certNo ?: "")
        var certState =
            when(account?.userInfo?.certIsValid) {
                true ->
                    IDCard(
                        number,
                        DateUtils.convertToFormat(
                            account?.userInfo?.validPeriodEnd ?: "",
                            DateFormatType.YYYY_MM_DD_DOT
                        ),
                        false,
                    )
                false ->
                    IDCard(
                        number,
                        "已过期  立即更新",
                        true,
                    )
                else ->
                    IDCard(
                        number,
                        "",
                        false,
                    )
            }
        this.certState.setValue(certState)

        var show =
            if (UserManager.getInstance().isLoggedIn)
                // The row shows only when logged in and creditStatus equals CREDIT_SUCCESS.
                // isSetting is true only for RESULT_YES, so null or any other value reads as not
                // set.
                account?.userInfo?.creditStatus == QryUserResponse.CREDIT_SUCCESS
            else
                false
        passwordState.setValue(
            Password(
                show,
                account?.userInfo?.isTxnPwdSet == QryUserResponse.RESULT_YES
            )
        )
    }

    fun refreshAccount() {
        // Returns nothing; the refreshed values reach the LiveData later through sessionListener.
        UserManager.getInstance().refreshUserInfo()
    }

    private fun updateModifySwitch() {
        //先拿到接口
        val config = phoneConfig ?: return
        val account = UserManager.getInstance().currentAccount
        val modify =
            account?.userInfo?.isRealNameAuthDone == QryUserResponse.RESULT_YES && config.modifyPhoneNumber == true
        val cancel = config.cancelPhoneNumber == true
        modifySwitch.setValue(
            ModifySwitch(
                if (modify) config.modifyPhoneNumberUrl ?: "" else "",
                if (cancel) config.cancelModifyPhoneNumberUrl ?: "" else ""
            )
        )
    }

    fun logout(): LiveData<CommandState> {
        UserManager.getInstance().logout()
        val result = MutableLiveData<CommandState>()
        // The value is set right after the logout call, so an observer gets it as soon as it
        // subscribes.
        result.setValue(CommandState(null, null,true))
        return result
    }

    override fun onCleared() {
        super.onCleared()
        UserManager.getInstance().removeListener(sessionListener)
    }

    /**
     * An empty string here means that switch was off or its URL was missing.
     */
    data class ModifySwitch(val modifyPhoneUrl: String? = "", val deleteAccountUrl: String? = "")

    data class Password(val isShow: Boolean? = false, val isSetting: Boolean? = false)

    /**
     * needOcrAgain is true only in the certIsValid == false branch.
     */
    data class IDCard(
        val number: String? = "",
        val expireTime: String? = "",
        val needOcrAgain: Boolean = false,
    )
}
