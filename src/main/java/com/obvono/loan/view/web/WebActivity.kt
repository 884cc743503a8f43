/*
 * Shows a web page in an activity that also serves as the H5Host that JsBridge and
 * CustomWebViewClient call back into. The URL comes from an intent extra or a deep-link query
 * parameter. It is validated and then loaded into an FFWebView, whose chrome client sets the title
 * and opens a photo picker for file inputs. The page can register JavaScript snippets for the
 * right-hand top-bar button and for back handling, and the activity runs these through the bridge
 * instead of acting natively. Activity results go first to the chrome client and then to one-shot
 * listeners keyed by request code.
 */
package com.obvono.loan.view.web

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.obvono.loan.R
import com.obvono.loan.module.web.client.CustomWebViewClient
import com.obvono.loan.module.web.client.FileChooserChromeClient
import com.obvono.loan.module.web.interaction.ActivityResultListener
import com.obvono.loan.module.web.interaction.H5Host
import com.obvono.loan.module.web.interaction.JsBridge
import com.obvono.loan.router.Navigator
import com.obvono.loan.tools.UrlUtils
import com.obvono.loan.widget.suspended.PhotoPickPopup
import com.obvono.loan.widget.topBar.FFBaseTopBar
import com.obvono.loan.widget.topBar.FFH5TopBar
import com.obvono.loan.widget.webview.FFWebView
import com.obvono.ui.BaseActivity

class WebActivity : BaseActivity(), H5Host {

    private var topBar: FFH5TopBar? = null
    private var webView: FFWebView? = null
    private var chromeClient: FileChooserChromeClient? = null
    private var interactionHandler: JsBridge? = null

    /**
     * These hold JavaScript set by the page through setRightButton, setRightImage and
     * setCallbackName; when null or empty, native behaviour applies (no right action, close on
     * back).
     */
    private var rightAction: String? = null
    private var backAction: String? = null

    private var url: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_h5
    }

    override fun initView() {
        topBar = findViewById(R.id.top_bar)
        webView = findViewById(R.id.webview)
        // An explicit extra wins; the fallback is a url query parameter on the intent's data URI.
        url = intent.getStringExtra("url")
        if (TextUtils.isEmpty(url)) {
            val uri = intent.data
            url = uri?.getQueryParameter("url")
        }
        // If neither source gives a URL, an error is shown and the activity finishes before the
        // web view is wired.
        if (TextUtils.isEmpty(url)) {
            showMessage("参数错误")
            finish()
            return
        }
        initWebView()
    }

    private fun initWebView() {
        // The chrome client must exist before initTopBar runs, because initTopBar attaches the
        // chooser listener through a safe call that would do nothing on null.
        chromeClient = FileChooserChromeClient()
        webView?.webChromeClient = chromeClient
        val client = CustomWebViewClient(this)
        // The bridge is created before the web view client is configured so that the client
        // receives a non-null handler.
        interactionHandler = JsBridge(this, webView)
        client.setInteractionHandler(interactionHandler)
        webView?.webViewClient = client
        topBar?.setCloseVisibility(View.VISIBLE)
        initTopBar()
        // Besides being non-empty, the URL must pass UrlUtils.isValidUrl; otherwise the page
        // closes instead of loading.
        if (TextUtils.isEmpty(url) || !UrlUtils.isValidUrl(url)) {
            closePage()
            return
        }
        webView?.loadUrl(url)
    }

    private fun initTopBar() {
        topBar?.setTopBarListener(object : FFBaseTopBar.TopBarListener {
            override fun onBackClick() {
                onBackPressed()
            }

            // Close skips the web history and goes straight to handleBack, whereas the back arrow
            // walks the history first.
            override fun onCloseClick() {
                handleBack()
            }

            override fun onRightClick() {
                invokeRightAction()
            }

        })
        chromeClient?.setChooserListener(object : FileChooserChromeClient.WebChromeListener {
            override fun onTitleReceived(title: String) {
                topBar?.setTitle(title)
            }

            // Each chooser request gets a new popup, and each of its three outcomes, dismissal
            // included, maps to one callback method.
            override fun onShowChooser(callback: FileChooserChromeClient.ChooserOptionsCallback) {
                val popup = PhotoPickPopup(this@WebActivity)
                popup.setListener(object : PhotoPickPopup.PhotoPickListener {
                    override fun onTakePicture() = callback.onCamera()

                    override fun onSelectPicture() = callback.onGallery()

                    override fun onDismissed() = callback.onCancel()
                })
                popup.show()
            }
        })
    }

    /**
     * System back and the top-bar back arrow both go through here: they step back in the page
     * history, and only on the first page do they defer to handleBack.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            handleBack()
        }
    }

    /**
     * 返回事件。
     */
    fun handleBack() {
        // When the page has registered a back callback, its script runs and the activity stays
        // open, so closing is then left to the page.
        if (TextUtils.isEmpty(backAction)) {
            closePage()
        } else {
            if (interactionHandler != null) {
                interactionHandler!!.evaluateJs(backAction!!)
            }
        }
    }

    /**
     * 执行右键事件
     */
    private fun invokeRightAction() {
        if (!TextUtils.isEmpty(rightAction)) {
            interactionHandler?.evaluateJs(rightAction!!)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun closePage() {
        finish()
    }

    /**
     * An empty title hides the button with GONE, whereas setRightImage with no image uses
     * INVISIBLE; both replace rightAction, even with null.
     */
    override fun setRightButton(title: String?, callback: String?) {
        if (TextUtils.isEmpty(title)) {
            topBar?.setRightVisibility(View.GONE)
            topBar?.setRightText("")
        } else {
            topBar?.setRightVisibility(View.VISIBLE)
            topBar?.setRightText(title)
        }
        rightAction = callback
    }

    override fun setRightImage(image: String?, callback: String?) {
        if (TextUtils.isEmpty(image)) {
            topBar?.setRightVisibility(View.INVISIBLE)
        } else {
            topBar?.setRightVisibility(View.VISIBLE)
            topBar?.setRightImageBase64(image)
        }
        rightAction = callback
    }

    /**
     * This holds one listener per request code, so registering again for the same code replaces
     * the earlier one.
     */
    private val activityResultCallbacks: MutableMap<Int, ActivityResultListener> = HashMap()

    override fun addActivityResultListener(requestCode: Int, listener: ActivityResultListener?) {
        if (listener != null) {
            activityResultCallbacks[requestCode] = listener
        }
    }

    override fun removeActivityResultListener(requestCode: Int) {
        activityResultCallbacks.remove(requestCode)
    }

    override fun setCallbackName(name: String?) {
        backAction = name
    }

    /**
     * Both null and empty URLs are returned as an empty string.
     */
    override fun getUrl(): String {
        return if (!TextUtils.isEmpty(url)) url!! else ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chrome client sees every result first, for file-chooser returns; then any listener
        // registered for this code is removed and called once.
        chromeClient?.onActivityResult(requestCode, resultCode, data)
        val listener = activityResultCallbacks.remove(requestCode)
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown detaches the view from its parent, stops loading and disables JavaScript before
        // destroy; any Throwable is caught and ignored, so teardown errors do not escape
        // onDestroy.
        try {
            if (webView == null) return
            if (webView!!.parent != null) {
                (webView!!.parent as ViewGroup).removeView(webView)
            }
            webView!!.stopLoading()
            val settings = webView!!.settings
            settings.javaScriptEnabled = false
            webView!!.clearHistory()
            webView!!.clearView()
            webView!!.removeAllViews()
            webView!!.destroy()
        } catch (e: Throwable) {
        }
    }

    companion object Launcher {
        fun launch(context: Context, url: String?) {
            // With an empty or null URL nothing is launched, so this entry point never starts the
            // activity without a url extra.
            if (TextUtils.isEmpty(url)) return
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            Navigator.startIntent(context, intent)
        }
    }
}
