/*
 * Runs phone-number login: it fetches an image code, sends an SMS code, logs in and drives the
 * resend countdown, returning each result as LiveData of CommandState. requestSmsCode picks the
 * step by comparing the phone with currentPhone. currentPhone is set only after a successful
 * image-code fetch and cleared after a successful SMS send, so the usual order is image code, then
 * SMS, then login. imageCodeResult holds the image-code data that sendSmsCode checks, and every
 * SMS success restarts the timer that feeds countdownSeconds.
 */
package com.obvono.loan.account.ui

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.za.runtime.RuntimeManager
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.AuthRepository
import com.obvono.loan.account.api.model.ImageCodeResponse
import com.obvono.ui.state.CommandState
import org.json.JSONObject

class PhoneLoginViewModel : ViewModel() {
    /**
     * This counts SMS sends started. It is read when a response arrives, so is_regained is true
     * once an earlier send has been started.
     */
    private var requestCount = 0

    // ── LiveData ──
    val imageCodeResult = MutableLiveData<ImageCodeResponse>()
    /** -1 = 未开始, >0 = 倒计时秒数, 0 = 可以重新获取 */
    val countdownSeconds = MutableLiveData<Int>().apply { value = -1 }
    val loginSuccess = MutableLiveData<Boolean>()

    // ── internal ──
    private var currentPhone: String? = null
    /**
     * Only one timer exists at a time: startCountdown cancels the previous one, and onCleared
     * cancels the last one.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 自动决定：
     * - 新手机号 → 先获取图形验证码（调用 [requestImageCode]）
     * - 同一手机号已获取过图形验证码 → 带图形验证码发短信
     */
    fun requestSmsCode(phone: String, imageCode: String?): LiveData<CommandState> {
        // Example: the first call with 13800000000 fetches an image code, and its success stores
        // 13800000000 as currentPhone, so a second call with that number sends the SMS with the
        // typed image code.
        return if (currentPhone != null && phone == currentPhone) {
            // 已知手机号 → 带图形验证码发短信
            sendSmsCode(phone, imageCode)
        } else {
            // 新手机号 → 先获取图形验证码
            requestImageCode(phone)
        }
    }

    /**
     * 获取图形验证码。
     * 如果服务端不需要图形验证码，直接自动发短信。
     *
     * 两个调用场景：
     * 1. [requestSmsCode] 发现新手机号时调用（默认）
     * 2. [forceRefetch]=true 时只获取验证码，不自动发短信
     */
    fun requestImageCode(phone: String, forceRefetch: Boolean = false): LiveData<CommandState> {
        val validationError = validatePhone(phone)
        if (validationError != null) {
            val result = MutableLiveData<CommandState>()
            result.value = validationError
            return result
        }
        // 手机号变化时清空之前的图形验证码
        if (currentPhone != phone) {
            // Switching numbers drops the stored phone and image-code data, so the old image
            // result is not checked against the new number.
            currentPhone = null
            imageCodeResult.value = null
        }
        // switchMap lets the success branch hand back sendSmsCode's LiveData, so callers see the
        // SMS result in the same stream. States other than failure or success map to null, which
        // leaves the result without a source.
        return Transformations.switchMap(AuthRepository().fetchImageCode("0", phone)) { res ->
            when (res.state) {
                "failure" -> MutableLiveData<CommandState>().apply {
                    value = CommandState(res.code, res.message)
                }

                "success" -> {
                    currentPhone = phone
                    imageCodeResult.value = res.data
                    // 服务端不需要图形验证码 → 自动发短信
                    val needImage = res.data?.isNeedImageVerifyCode ?: true
                    if (!forceRefetch && !needImage) {
                        sendSmsCode(phone, null)
                    } else {
                        MutableLiveData<CommandState>().apply {
                            // A state with null code and message signals that the image code is
                            // ready for the user to fill in.
                            value = CommandState(null, null)
                        }
                    }
                }

                else -> null
            }
        }
    }

    /**
     * 验证码登录
     */
    fun login(phone: String, verifyCode: String, userPrivacyAuthList: String?): LiveData<CommandState> {
        // Each call builds a fresh AuthRepository request, and observers receive null for any
        // state other than success or failure.
        return Transformations.map(AuthRepository().login(phone, verifyCode, userPrivacyAuthList)) { res ->
            when (res.state) {
                "success" -> {
                    // The session is saved before the event is sent and before loginSuccess fires,
                    // so observers of loginSuccess find UserManager already updated.
                    UserManager.getInstance().saveLogin(res.data)
                    val jo = JSONObject()
                    jo.put("is_success", true)
                    jo.put("login_type", if (res.data?.isSilentRegister == true) "注册" else "登录")
                    jo.put("is_first_time_login", UserManager.getInstance().nextRequestSeq() == 0)
                    jo.put("failure_reason", "")
                    RuntimeManager.analytics.onEvent("Login_Result", jo)
                    loginSuccess.value = true
                    CommandState(null, null)
                }
                "failure" -> {
                    val errorState = CommandState(res.code, res.message)
                    val jo = JSONObject()
                    jo.put("is_success", false)
                    jo.put("login_type", "")
                    jo.put("is_first_time_login", UserManager.getInstance().nextRequestSeq() == 0)
                    jo.put("failure_reason", res.message)
                    RuntimeManager.analytics.onEvent("Login_Result", jo)
                    errorState
                }
                else -> null
            }
        }
    }

    // ── 私有方法 ──

    private fun sendSmsCode(phone: String, imageCode: String?): LiveData<CommandState> {
        val validationError = validatePhone(phone)
        if (validationError != null) {
            val result = MutableLiveData<CommandState>()
            result.value = validationError
            return result
        }
        // 发短信时必须传图形验证码（如果服务端需要的话）
        if (phone == currentPhone) {
            // The image code is required only for the phone that owns the stored image-code
            // result, and only when that result's flag is true. For any other phone, the code
            // passes through as given.
            val needImage = imageCodeResult.value?.isNeedImageVerifyCode == true
            if (needImage && imageCode.isNullOrEmpty()) {
                val result = MutableLiveData<CommandState>()
                result.value = CommandState("-1", "请输入图形验证码")
                return result
            }
        }
        requestCount++
        return Transformations.map(AuthRepository().sendOtp("0", phone, imageCode)) { res ->
            val isRegained = requestCount > 1
            when (res.state) {
                "success" -> {
                    currentPhone = null // 发完短信清空手机号，下次需要获取图形验证码
                    startCountdown()
                    val jo = JSONObject()
                    jo.put("\$title", "登录注册")
                    jo.put("is_regained", isRegained)
                    jo.put("is_success", true)
                    RuntimeManager.analytics.onEvent("Click_To_Get_Phone_Verifi_Code", jo)
                    CommandState(null, null)
                }
                "failure" -> {
                    val errorState = CommandState(res.code, res.message)
                    val jo = JSONObject()
                    jo.put("\$title", "登录注册")
                    jo.put("is_regained", isRegained)
                    jo.put("is_success", false)
                    jo.put("failure_reason", errorState.message)
                    RuntimeManager.analytics.onEvent("Click_To_Get_Phone_Verifi_Code", jo)
                    errorState
                }
                else -> null
            }
        }
    }

    private fun startCountdown() {
        val duration = 60
        countDownTimer?.cancel()
        // Runs for 60 000 ms with a tick every 1000 ms. Each tick floors the remaining time to
        // whole seconds, so 4 500 ms left shows 4, and onFinish writes 0 to allow a new request.
        countDownTimer = object : CountDownTimer((duration * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countdownSeconds.value = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                countdownSeconds.value = 0
            }
        }
        countDownTimer?.start()
    }

    override fun onCleared() {
        super.onCleared()
        countDownTimer?.cancel()
    }

    private fun validatePhone(phone: String?): CommandState? {
        // Accepts only 11-character strings starting with 1, such as 13800000000. Null, 10
        // characters or a leading 2 all give the -99 state.
        return if (phone == null || phone.length != 11 || !phone.startsWith("1")) {
            CommandState("-99", "请输入正确的手机号")
        } else null
    }

}
