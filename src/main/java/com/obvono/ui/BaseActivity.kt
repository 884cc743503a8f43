/*
 * Base activity that inflates the subclass layout, lets the subclass set up its views, and then
 * applies an immersive status bar with dark icons, optionally with soft keyboard handling. It also
 * provides custom-styled toasts kept on screen by two timers, a single loading dialog tracked by a
 * token, fragment back-stack helpers and a view lookup cache. showLoading and hideLoading share
 * the token, message and dialog fields, and both are ignored after onDestroy.
 */
package com.obvono.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnKeyboardListener
import com.obvono.ui.utils.DisplayUtils
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import java.util.Timer
import java.util.TimerTask

abstract class BaseActivity : AppCompatActivity(), IViewControl {
    private var immersionEnabled: Boolean = false
    /**
     * Reads keyboardListener at the moment a change arrives, so setKeyboardListener may be called
     * before or after the bar is created.
     */
    private val keyboardProxy = object : OnKeyboardListener {
        override fun onKeyboardChange(visible: Boolean, height: Int) {
            keyboardListener?.onKeyboardChange(visible, height)
        }
    }

    private var immersionBar: ImmersionBar? = null
    protected fun initImmersionBar() {
        if (isImmersionAllowed()) {
            // 初始化沉浸式状态栏
            immersionBar = ImmersionBar.with(this)
            // setImmersionEnabled(true) must run before this, for example inside initView, or the
            // keyboard listener is never registered.
            if (immersionEnabled) {
                immersionBar?.keyboardEnable(true)
                immersionBar?.setOnKeyboardListener(keyboardProxy)
            }
            immersionBar?.statusBarDarkFont(true, 0.2f)
            immersionBar?.init()
        }
    }

    /**
     * Returning false skips the bar entirely and leaves immersionBar null.
     */
    open fun isImmersionAllowed(): Boolean {
        return true
    }

    protected fun setImmersionEnabled(enabled: Boolean) {
        immersionEnabled = enabled
    }

    private var keyboardListener: OnKeyboardListener? = null
    fun setKeyboardListener(listener: OnKeyboardListener) {
        keyboardListener = listener
    }

    /**
     * The order matters: initView runs after setContentView so its views exist, and before
     * initImmersionBar so a subclass can set the immersion flag there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initImmersionBar()
    }

    protected abstract fun getLayoutId(): Int

    abstract fun initView()

    /**
     * A negative request code means no result comes back to onActivityResult.
     */
    open fun launchIntent(intent: Intent) {
        launchIntentForResult(intent, -1)
    }

    open fun launchIntentForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun showMessage(message: String) {
        showToast(message, 3000)
    }

    open fun showToast(message: String, delay: Int) {
        showToastAt(message, Gravity.CENTER, delay);
    }

    /**
     * Finishes the activity when the fragment back stack is empty, and otherwise pops only the top
     * entry.
     */
    protected fun popBackOrFinish(){
        window.decorView.clearAnimation()
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount == 0) {
            finish()
        } else {
            fragmentManager.popBackStack()
    }
    }

    /**
     * An empty message shows nothing. The show timer calls show at once and every 3000 ms until
     * the cancel task runs after delay ms and cancels both the toast and that timer. With delay
     * 7000, show runs at 0, 3000 and 6000 ms, and the toast is hidden at 7000.
     */
    open fun showToastAt(message: String, gravity: Int, delay: Int) {
        if (!TextUtils.isEmpty(message)) {
            var toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            var toastView = TextView(this);
            toastView.setPadding(
                DisplayUtils.dpToPx(30f),
                DisplayUtils.dpToPx(16f),
                DisplayUtils.dpToPx(30f),
                DisplayUtils.dpToPx(16f)
            );
            toastView.setText(message);
            toastView.setTextColor(Color.parseColor("#ffffff"));
            toastView.setGravity(gravity);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //setBackground方法API版本需要大于16及以上。
                toastView.setBackground(resources.getDrawable(R.drawable.shape_toast_bg))
            } else {
                toastView.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_toast_bg))
            }
            toast.setView(toastView);
            toast.setGravity(gravity, 0, 0);
            val showTimer = Timer();
            val showTask: TimerTask = ToastShowTask(toast);
            showTimer.schedule(showTask, 0, 3000);
            val cancelTask: TimerTask = ToastCancelTask(toast, showTimer);
            Timer().schedule(cancelTask, delay.toLong())
        }
    }

    open fun closeActivity() {
        finish()
    }

    /**
     * popBackStack is asynchronous, so this queues one pop for each entry counted now; with three
     * entries it queues three pops.
     */
    open fun popAllFragments() {
        val fragmentManager = supportFragmentManager
        val backStackCount = fragmentManager.backStackEntryCount
        for (i in 0 until backStackCount) {
            fragmentManager.popBackStack()
        }
    }

    private var loadingMessage: String? = null
    protected fun setLoadingMessage(message: String?) {
        this.loadingMessage = message
    }

    /**
     * Zero means no dialog from showLoading is pending, and loadingCode means one is showing.
     */
    private var loadingToken: Int = 0
    protected fun setLoadingToken(token: Int) {
        this.loadingToken = token
    }

    protected fun getLoadingToken(): Int {
        return this.loadingToken
    }

    private val loadingCode = 64005
    protected fun getLoadingCode(): Int {
        return this.loadingCode
    }

    private var loadingDialog: LoadingDialogHelper? = null;
    fun showLoading(message: String?) {
        if (destroyed) {
            return
        }
        // Dismisses a previous dialog that the token still marks as showing, so repeated
        // showLoading calls do not stack dialogs.
        hideLoading()
        loadingMessage = message
        loadingDialog = if (TextUtils.isEmpty(loadingMessage)) {
            LoadingDialogHelper(this)
        } else {
            LoadingDialogHelper(this, loadingMessage)
        }
        // When the user cancels, the token is cleared only if it still holds loadingCode, so the
        // next hideLoading does not dismiss the already cancelled dialog again.
        loadingDialog?.setCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                if (getLoadingToken() == getLoadingCode()) {
                    setLoadingToken(0)
                }
                setLoadingMessage(null)
            }
        })
        setLoadingToken(getLoadingCode())
        loadingDialog?.show()
    }

    fun hideLoading() {
        if (destroyed) {
            return
        }
        // A zero token means nothing is showing or the user already cancelled the dialog, so there
        // is nothing to dismiss.
        if (getLoadingToken() != 0) {
            loadingDialog?.dismiss()
            loadingMessage = null
            setLoadingToken(0)
            loadingDialog = null
        }
    }

    private var destroyed = false
    override fun onDestroy() {
        super.onDestroy()
        // ImmersionBar 3 releases its bar itself when the activity is destroyed.
        // Set after cleanup; from here on showLoading and hideLoading return at once.
        destroyed = true
    }

    // View缓存Map
    private var viewCache: HashMap<Int, View?>? = null

    // 获取缓存View的方法
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The map is created lazily. A null entry counts as a miss, so an id with no matching view
        // is looked up again on every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
