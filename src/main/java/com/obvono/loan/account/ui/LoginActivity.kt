/*
 * Phone-number and SMS-code login screen. initView wires the input fields, the agreement view and
 * the buttons. Each request goes through PhoneLoginViewModel and returns a LiveData of command
 * states, which drives the loading indicator and the messages. observeViewModel reacts to the view
 * model's login success, SMS countdown and image-code results. The caller's result is reported
 * once, through a static callback that start stores and notifyResult clears. Keyboard changes hide
 * the bottom background and shrink or restore the top views through TopViewAnimator.
 */
package com.obvono.loan.account.ui

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.gyf.immersionbar.OnKeyboardListener
import com.za.common.util.BitmapDecoder
import com.za.runtime.RuntimeManager
import com.za.runtime.account.AccountWrapper.LoginCallback
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.ui.BaseActivity
import com.obvono.ui.widget.ZAAgreementView
import com.obvono.ui.widget.ZAAgreementView.AgreementItem
import com.obvono.ui.widget.ZAAgreementView.OnLinkClickListener
import org.json.JSONObject

/**
 * 手机验证码登录页面
 */
class LoginActivity : BaseActivity() {

    /**
     * Null until observeViewModel runs near the end of initView; the click handlers use safe
     * calls, so they send nothing while it is null.
     */
    private var viewModel: PhoneLoginViewModel? = null

    /**
     * Animates the two top image views registered at the end of initView; the keyboard listener
     * calls its shrink and restore.
     */
    private val topAnimator = TopViewAnimator()

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    public override fun initView() {
        setImmersionEnabled(true)

        // The keyboard listener is a property initialised at construction, so it already exists
        // when initView passes it here.
        setKeyboardListener(keyboardListener)

        // Each of the three inputs starts without focus, and its focus listener repaints the
        // underlines once it gains focus.
        findViewById<EditText>(R.id.login_iv_verify_input).clearFocus()
        findViewById<EditText>(R.id.login_iv_verify_input).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        updateFocusLines()
                    }
                }
            }

        // 点击刷新验证码
        findViewById<ImageView>(R.id.login_iv_verify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val phone = findViewById<EditText>(R.id.login_phone_input).text.toString()
                RuntimeManager.analytics.onEventWithPageName("Click_To_Refresh_Graphic_Verifi_Code", "点击刷新图形验证码")

                // The loading indicator stays until a state with done set arrives; a state with
                // only a message shows the message but keeps loading visible.
                showLoading(null)
                // Each click starts a new LiveData and a new observer tied to this activity's
                // lifecycle.
                val liveData = viewModel?.requestImageCode(phone, true)
                liveData?.observe(this@LoginActivity) { commandState ->
                    if (commandState != null && !commandState.message.isNullOrEmpty()) {
                        showMessage(commandState.message ?: "")
                    }
                    if (commandState != null && commandState.done) {
                        hideLoading()
                    }
                }
            }
        })

        findViewById<EditText>(R.id.login_tv_verify_input).clearFocus()
        findViewById<EditText>(R.id.login_tv_verify_input).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        updateFocusLines()
                    }
                }
            }
        // The SMS-code input shares inputWatcher with the phone input, so both re-evaluate the
        // login button; the image-code input has no watcher and does not affect it.
        findViewById<EditText>(R.id.login_tv_verify_input).addTextChangedListener(inputWatcher)


        findViewById<TextView>(R.id.login_tv_verify_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val phone = findViewById<EditText>(R.id.login_phone_input).text.toString()
                // When the image-code row is hidden, its input was cleared by observeViewModel, so
                // an empty string is sent here.
                val imageVerifyCode = findViewById<EditText>(R.id.login_iv_verify_input).text.toString()
                showLoading(null)
                val liveData = viewModel?.requestSmsCode(phone, imageVerifyCode)
                liveData?.observe(this@LoginActivity) { commandState ->
                    if (commandState != null && !commandState.message.isNullOrEmpty()) {
                        showMessage(commandState.message ?: "")
                    }
                    if (commandState != null && commandState.done) {
                        hideLoading()
                    }
                }
            }
        })


        findViewById<EditText>(R.id.login_phone_input).clearFocus()
        findViewById<EditText>(R.id.login_phone_input).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        updateFocusLines()
                    }
                }
            }
        // The phone input has two watchers: the shared one for the login button and the one below
        // for the clear icon.
        findViewById<EditText>(R.id.login_phone_input).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.login_phone_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val len = s?.length ?: 0
                val phoneClear = findViewById<ImageView>(R.id.login_phone_clear)
                // The clear icon and its label are visible only while the phone field holds at
                // least one character.
                phoneClear.visibility = if (len <= 0) View.GONE else View.VISIBLE
                findViewById<View>(R.id.login_phone_clear_label).visibility = phoneClear.visibility
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<ImageView>(R.id.login_phone_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val editText: EditText = findViewById<EditText>(R.id.login_phone_input)
                // Clearing the text fires both phone watchers, which hides the clear icon and
                // disables the login button.
                editText.setText("")
            }
        })

        // The first item has no link listener and is plain grey text; the two links open the URLs
        // configured under their keys, or an empty string when UrlConfig returns null.
        val itemList = arrayListOf<AgreementItem>(
            AgreementItem("登录即代表同意", null).setColor(Color.parseColor("#999999")),
            AgreementItem("《注册服务协议》", object : OnLinkClickListener {
                override fun onLinkClick(url: String) {
                    Navigator.openSchema(this@LoginActivity, UrlConfig.getUrl("url_protocol") ?: "")
                    RuntimeManager.analytics.onEventWithPageName("Click_User_Serive_Agreement_Result", "登录注册")
                }
            }).setColor(resources.getColor(R.color.base_black)),
            AgreementItem("《隐私政策》", object : OnLinkClickListener {
                override fun onLinkClick(url: String) {
                    Navigator.openSchema(this@LoginActivity, UrlConfig.getUrl("url_privacy") ?: "")
                    RuntimeManager.analytics.onEventWithPageName("Click_Privacy_Policy_Result", "登录注册")
                }
            }).setColor(resources.getColor(R.color.base_black))
        )

        findViewById<ZAAgreementView>(R.id.login_agreement)?.setAgreementText(itemList)

        // Toggling the agreement recomputes the button, although updateLoginButtonState reads only
        // the two inputs; agreement is checked when the button is clicked.
        findViewById<ZAAgreementView>(R.id.login_agreement)?.setListener(object : ZAAgreementView.OnAgreeChangeListener {
            override fun onAgreeChanged(isAgree: Boolean) {
                updateLoginButtonState()
            }
        })

        findViewById<TextView>(R.id.login_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val phone: String = findViewById<EditText>(R.id.login_phone_input).text.toString()
                val code: String = findViewById<EditText>(R.id.login_tv_verify_input).text.toString()
                val imageVerifyCode: String = findViewById<EditText>(R.id.login_iv_verify_input).text.toString()

                // Checks run in order, agreement first, then phone, then code; the first failure
                // shows its message and stops the login.
                val isAgree = findViewById<ZAAgreementView>(R.id.login_agreement).isAgree
                if (!isAgree) {
                    showMessage("请先阅读并勾选相关协议")
                    return
                }
                if (phone.isEmpty()) {
                    showMessage("请输入手机号")
                    return
                }
                if (code.isEmpty()) {
                    showMessage("请输入验证码")
                    return
                }
                RuntimeManager.analytics.onEvent("Click_On_Login_Button", JSONObject())

                showLoading(null)
                // The image code is sent even when empty; success arrives through loginSuccess,
                // not through this LiveData.
                val liveData = viewModel?.login(phone, code, imageVerifyCode)
                liveData?.observe(this@LoginActivity) { commandState ->
                    if (commandState != null && !commandState.message.isNullOrEmpty()) {
                        showMessage(commandState.message ?: "")
                    }
                    if (commandState != null && commandState.done) {
                        hideLoading()
                    }
                }
            }
        })

        // 返回
        findViewById<ImageView>(R.id.login_top_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // observeViewModel creates the view model, so this call must come before any request can
        // be sent; the next call sets the initial button state.
        observeViewModel()
        updateLoginButtonState()

        // Registration posts a snapshot, so the full-size width, height and top margin are read
        // after the first layout pass.
        val vRightBg = findViewById<ImageView>(R.id.login_top_right_bg)
        topAnimator.register(vRightBg)
        val vTopIcon = findViewById<ImageView>(R.id.login_top_icon)
        topAnimator.register(vTopIcon)
    }


    private val keyboardListener = object : OnKeyboardListener {
        override fun onKeyboardChange(keyboardShow: Boolean, height: Int) {
            // The bottom background is hidden while the keyboard is up and shown again when it
            // closes.
            findViewById<ImageView>(R.id.login_bottom_bg)?.let {
                it.visibility = if (keyboardShow) View.GONE else View.VISIBLE
            }

            // When the keyboard closes, all three inputs lose focus, so updateFocusLines below
            // paints every underline grey.
            if (!keyboardShow) {
                findViewById<EditText>(R.id.login_iv_verify_input).clearFocus()
                findViewById<EditText>(R.id.login_tv_verify_input).clearFocus()
                findViewById<EditText>(R.id.login_phone_input).clearFocus()

                findViewById<RelativeLayout>(R.id.activity_content_root)?.run {
                    isFocusableInTouchMode = true
                }
            }

            // Each call cancels any running top animation and starts from the views' current
            // sizes, so a quick show and hide reverses smoothly.
            if (keyboardShow) {
                topAnimator.shrink()
            } else {
                topAnimator.restore()
            }

            updateFocusLines()
        }
    }

    /**
     * Shared by the phone and SMS-code inputs; only onTextChanged does work.
     */
    private val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateLoginButtonState()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * 更新登录按钮状态
     */
    private fun updateLoginButtonState() {
        val phone = findViewById<EditText>(R.id.login_phone_input).text.toString()
        // trim removes only leading and trailing whitespace; for example "13800138000" passes with
        // length 11, while " 1380013800 " trims to 10 and fails.
        val phoneValid = phone.trim().length == 11

        val code = findViewById<EditText>(R.id.login_tv_verify_input).text.toString()
        // The SMS code must trim to exactly 6 characters; the login button is enabled only when
        // both checks pass.
        val codeValid = code.trim().length == 6

        val btnEnable = phoneValid && codeValid
        findViewById<TextView>(R.id.login_btn).isEnabled = btnEnable
    }

    /**
     * 更新输入框底部分隔线
     */
    private fun updateFocusLines() {
        // Every underline is reset to grey first, then only the focused input's line is turned
        // green; with no input focused, all three stay grey.
        findViewById<View>(R.id.login_tv_verify_line).setBackgroundColor(Color.parseColor("#fff2f2f2"))
        findViewById<View>(R.id.login_iv_verify_line).setBackgroundColor(Color.parseColor("#fff2f2f2"))
        findViewById<View>(R.id.login_phone_line).setBackgroundColor(Color.parseColor("#fff2f2f2"))

        if (currentFocus == findViewById<EditText>(R.id.login_tv_verify_input)) { // 验证码输入框
            findViewById<View>(R.id.login_tv_verify_line).setBackgroundColor(Color.parseColor("#12C287"))
        } else if (currentFocus == findViewById<EditText>(R.id.login_iv_verify_input)) { // 图形验证码输入框
            findViewById<View>(R.id.login_iv_verify_line).setBackgroundColor(Color.parseColor("#12C287"))
        } else if (currentFocus == findViewById<EditText>(R.id.login_phone_input)) { // 手机号码输入框
            findViewById<View>(R.id.login_phone_line).setBackgroundColor(Color.parseColor("#12C287"))
        }
    }

    /**
     * 观察 ViewModel 回调
     */
    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(PhoneLoginViewModel::class.java)
        // On success the callback gets true and is cleared, so the notifyResult(false) inside
        // finish then finds no callback and reports nothing.
        viewModel?.loginSuccess?.observe(this) { success ->
            if (success == true) {
                notifyResult(true)
                this@LoginActivity.finish()
            }
        }
        viewModel?.countdownSeconds?.observe(this) { seconds ->
            val sec = seconds ?: -1
            if (sec == -1) {
                val tvSend = findViewById<TextView>(R.id.login_tv_verify_send)
                tvSend.setTextColor(Color.parseColor("#12C287"))
                tvSend.setText("获取验证码")
                tvSend.isEnabled = true
            } else if (sec == 0) {
                val tvSend = findViewById<TextView>(R.id.login_tv_verify_send)
                tvSend.setTextColor(Color.parseColor("#12C287"))
                tvSend.setText("重新获取")
                tvSend.isEnabled = true
            } else if (sec > 0) {
                val tvSend = findViewById<TextView>(R.id.login_tv_verify_send)
                tvSend.setTextColor(Color.parseColor("#bdbdbd"))
                tvSend.text = "${sec}S"
                tvSend.isEnabled = false
            }
        }

        // The image-code row and its line are shown only while the result asks for an image code;
        // otherwise the input is also cleared so a stale code is not sent.
        viewModel?.imageCodeResult?.observe(this) { result ->
            if (result != null && result.isNeedImageVerifyCode) {
                findViewById<RelativeLayout>(R.id.login_iv_verify_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.login_iv_verify_line).visibility = View.VISIBLE
                val base64Image = result.base64Image
                if (!base64Image.isNullOrEmpty()) {
                    try {
                        // The part after the first comma is decoded; with no comma, index 1 is out
                        // of bounds, the exception is swallowed, and the previous image stays.
                        val bitmap = BitmapDecoder.decodeBase64Image(base64Image.split(",")[1])
                        findViewById<ImageView>(R.id.login_iv_verify).setImageBitmap(bitmap)
                    } catch (_: Exception) {
                    }
                }
            } else {
                findViewById<EditText>(R.id.login_iv_verify_input).setText("")
                findViewById<RelativeLayout>(R.id.login_iv_verify_layout).visibility = View.GONE
                findViewById<View>(R.id.login_iv_verify_line).visibility = View.GONE
            }
        }
    }

    /**
     * Every exit, including back and success, passes through here. The keyboard is hidden only
     * when the input method is active and the window still has a token.
     */
    override fun finish() {
        super.finish()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            val decorView = window.decorView
            if (decorView.windowToken != null) {
                // 强制隐藏键盘
                imm.hideSoftInputFromWindow(decorView.windowToken, 0)
            }
        }
        // A failure is reported whenever the callback is still set, such as when the user leaves
        // without logging in.
        notifyResult(false)
    }

    companion object {
        /**
         * Only one pending callback is held; a second start replaces the first without ever
         * notifying it.
         */
        private var loginCallback: LoginCallback? = null

        /**
         * 启动登录页面
         * @param context 上下文
         */
        fun start(context: Context?, callback: LoginCallback) {
            // The callback is stored even when context is null, in which case no screen opens and
            // it waits for the next result.
            loginCallback = callback
            if (context != null) {
                val intent = Intent(context, LoginActivity::class.java)
                // NEW_TASK lets a context that is not an activity start this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        /**
         * 通知登录结果
         */
        private fun notifyResult(success: Boolean) {
            if (success) {
                loginCallback?.onSuccess()
            } else {
                loginCallback?.onFailure()
            }
            // Clearing it makes each callback receive at most one result.
            loginCallback = null
        }
    }

    /**
     * 顶部布局动画
     */
    private class TopViewAnimator {
        /**
         * Both the animator's end value and the divisor that turns progress into a fraction
         * between 0 and 1.
         */
        private val animDistance = 100
        private var animator: ValueAnimator? = null
        private val items = ArrayList<LayoutSnapshot>()

        /**
         * Snapshots are added only after the posted runnable runs, so a keyboard change before
         * first layout finds an empty list and does not animate.
         */
        fun register(view: View) {
            view.post {
                val snapshot = LayoutSnapshot()
                snapshot.view = view
                snapshot.targetWidth = view.width
                snapshot.targetHeight = view.height
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                snapshot.targetTopMargin = params.topMargin
                items.add(snapshot)
            }
        }

        fun shrink() {
            val listener: AnimatorUpdateListener = object : AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val offset: Int = animation.animatedValue as Int
                    // The offset runs from 0 to 100, so the fraction falls from 1 to 0; at offset
                    // 25 a view that started 200 wide gets 150, and at the end size and top margin
                    // reach zero.
                    val fraction: Float = (animDistance - offset) / animDistance.toFloat()
                    for (snapshot: LayoutSnapshot in items) {
                        val params = snapshot.view?.layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = (snapshot.originTopMargin * fraction).toInt()
                        snapshot.view?.layoutParams?.width = (snapshot.originWidth * fraction).toInt()
                        snapshot.view?.layoutParams?.height = (snapshot.originHeight * fraction).toInt()
                        snapshot.view?.requestLayout()
                        snapshot.view?.postInvalidate()
                    }
                }
            }
            startAnimation(listener)
        }

        fun restore() {
            val listener: AnimatorUpdateListener = object : AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val offset: Int = animation.animatedValue as Int
                    // Interpolates from the size at the start of this animation to the registered
                    // full size; at offset 50, a view starting at width 0 with target 200 gets
                    // 100.
                    val fraction: Float = offset / animDistance.toFloat()
                    for (snapshot: LayoutSnapshot in items) {
                        val params = snapshot.view?.layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin =
                            (snapshot.originTopMargin + (snapshot.targetTopMargin - snapshot.originTopMargin) * fraction).toInt()
                        snapshot.view?.layoutParams?.width =
                            (snapshot.originWidth + (snapshot.targetWidth - snapshot.originWidth) * fraction).toInt()
                        snapshot.view?.layoutParams?.height =
                            (snapshot.originHeight + (snapshot.targetHeight - snapshot.originHeight) * fraction).toInt()
                        snapshot.view?.requestLayout()
                        snapshot.view?.postInvalidate()
                    }
                }
            }
            startAnimation(listener)
        }

        private fun startAnimation(listener: AnimatorUpdateListener) {
            // No snapshot has been registered yet, so there is nothing to animate.
            if (items.isEmpty()) {
                return
            }
            // Cancelling the running animator keeps the old and new update listeners from writing
            // conflicting sizes.
            if (animator != null) {
                animator!!.cancel()
            }
            // Origin values are re-read from the views at every start, so shrink and restore
            // always begin from the current size.
            snapshotLayouts()
            // With a single value, the animator runs from 0 to 100 over 500 ms, matching the
            // offset ranges both listeners assume.
            animator = ValueAnimator.ofInt(animDistance)
            animator?.setDuration(500)
            animator?.addUpdateListener(listener)
            animator?.start()
        }

        /**
         * Records each view's current width, height and top margin as the origin for the animation
         * about to start.
         */
        private fun snapshotLayouts() {
            for (snapshot: LayoutSnapshot in items) {
                snapshot.originWidth = snapshot.view?.width ?: 0
                snapshot.originHeight = snapshot.view?.height ?: 0
                val params = snapshot.view?.layoutParams as ViewGroup.MarginLayoutParams
                snapshot.originTopMargin = params.topMargin
            }
        }
    }

    /**
     * The target fields hold the full laid-out size captured once at registration; the origin
     * fields hold the size when the latest animation started.
     */
    private class LayoutSnapshot {
        var view: View? = null
        var targetWidth = 0
        var targetHeight = 0
        var targetTopMargin = 0

        var originWidth = 0
        var originHeight = 0
        var originTopMargin = 0
    }

}
