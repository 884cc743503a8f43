/*
 * Builds the developer screen, where a tester picks one of three runtime environments, edits that
 * environment's URL and tag, opens the network log and copies diagnostic key-value pairs.
 * initContent builds an EnvItem for each environment, each tied to a switch and a description
 * view. It then calls updateSwitches to sync those views with RuntimeManager's current environment
 * and renderInformation to list DevelopManager's params. Checking a switch, or tapping the active
 * description, opens showEditDialog. That dialog writes into RuntimeManager.environment, reruns
 * updateSwitches and reports to DevelopManager's callback. The items list must be filled before
 * updateSwitches runs, because that method only walks the list.
 */
package com.obvono.ui.develop

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.R

/**
 * Developer settings screen. It registers as a DevelopManager listener in initContent and
 * unregisters in onDestroy.
 */
class DevelopActivity : BaseToolBarActivity(), DevelopManager.Listener {

    /**
     * Holds one entry per environment switch, in PRD, UAT, DEV order; it is filled once in
     * initContent and reread on every updateSwitches pass.
     */
    private val items = ArrayList<EnvItem>()

    override fun getContentLayoutId(): Int {
        return R.layout.ui_activity_develop
    }

    override fun initContent() {

        // Stored before renderInformation runs, so the RuntimeManager tag appears among the
        // listed, copyable params.
        DevelopManager.instance.putParam("渠道", RuntimeManager.tag)

        DevelopManager.instance.addListener(this);

        // defaultData may be null, and then each item's fallback URL is an empty string.
        val defaults = DevelopManager.instance.defaultData;

        items.add(EnvItem(this, defaults?.defaultPrdUrl ?: "", Environment.PRD, R.id.ui_prd_switch, R.id.ui_prd_desc).asEntry())
        items.add(EnvItem(this, defaults?.defaultUatUrl ?: "", Environment.UAT, R.id.ui_uat_switch, R.id.ui_uat_desc).asEntry())
        items.add(EnvItem(this, defaults?.defaultTesUrl ?: "", Environment.DEV, R.id.ui_tes_switch, R.id.ui_tes_desc).asEntry())

        val creator = DevelopManager.instance.getFragmentCreator();

        // The custom panel stays hidden unless a creator is registered and it returns a fragment.
        val fragment = creator?.createFragment()

        if (fragment != null) {

            findViewById<LinearLayout>(R.id.develop_custom_layout).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().replace(R.id.develop_custom, fragment).commit()
        }

        findViewById<RelativeLayout>(R.id.ui_http_enter)?.apply {
            setOnClickListener {
                // When logging is off, the log screen is not opened and a message is shown
                // instead.
                if (DevelopHttpLog.instance.enabled) {
                    val intent = Intent(this@DevelopActivity, DevelopHttpLogActivity::class.java);
                    startActivity(intent);
                } else {
                    showMessage("当前APK未打开网络日志功能")
                }
            }
        }

        // The current environment decides which switch starts checked; a null env matches no item,
        // so every switch starts unchecked and every label blank.
        val env = RuntimeManager.environment.env;
        updateSwitches(env);

        renderInformation()

    }

    private fun renderInformation() {

        // Cleared first, so repeated calls rebuild the list instead of appending to it.
        findViewById<LinearLayout>(R.id.develop_information).removeAllViews()

        val params = DevelopManager.instance.params;

        for (key in params.keys) { // 遍历所有Key

            val value = params[key] //获取值

            val content = StringBuffer()

            content.append("$key: ");

            content.append(value);

            // The link text starts right after "key: value"; for key "a" and value "b" the content
            // is "a: b", so the span runs from index 4 to the end.
            val startIndex = content.length

            content.append("复制");

            val sp = SpannableStringBuilder(content.toString())
            sp.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val clipboard =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Only the captured value goes to the clipboard, not the whole line.
                    clipboard.setText(value); // 复制到系统剪切板
                    showMessage("已经复制到剪贴板");
                }
            }, startIndex, content.toString().length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val textView = TextView(this)

            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            textView.setLayoutParams(layoutParams);
            textView.setText(sp);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(13f);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());


            findViewById<LinearLayout>(R.id.develop_information).addView(textView);
        }
    }

    private fun updateSwitches(env: Environment?) {

        items.forEach {

            // Only the item whose env equals the given env is treated as selected.
            val selected = (it.env == env)

            // Only the selected item shows its URL and tag; the others are blanked.
            it.descView?.also { desc ->
                val label = if (selected) it.getLabel() else ""
                desc.text = label
            }

            it.descView?.setEnabled(selected)

            // Tapping the active description reopens the editor and reports dev_params on confirm;
            // disabled descriptions ignore taps.
            it.descView?.setOnClickListener { _ ->
                showEditDialog(it, Runnable {
                    DevelopManager.instance.callback?.onResult("dev_params")
                })
            }

            it.switchView?.isChecked = selected

            // The checked switch is disabled, so the current environment cannot be switched off,
            // only replaced by checking another one.
            it.switchView?.isEnabled = !selected

            // Turning a switch on applies its environment at once, before the dialog appears, and
            // the dialog's confirmation reports dev_changed; turning a switch off does nothing.
            it.switchView?.setOnCheckedChangeListener { _, newState ->
                if (newState) {
                    RuntimeManager.environment.env = it.env
                    showEditDialog(it, Runnable {
                        DevelopManager.instance.callback?.onResult("dev_changed")
                    })
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through confirmation; its fields are
     * prefilled from item, or left empty when item is null.
     */
    private fun showEditDialog(item: EnvItem?, onDone: Runnable?) {

        val context: Context = this

        val view = LayoutInflater.from(context).inflate(R.layout.ui_tools_develop_edit_env, null)

        view.findViewById<EditText>(R.id.ui_env_edit_url).setText(item?.getUrl())
        view.findViewById<EditText>(R.id.ui_env_edit_tag).setText(item?.getTag())

        val dialog = AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", { _, _ ->

            val editURL = view.findViewById<EditText>(R.id.ui_env_edit_url)

            val url = editURL.text.toString()

            // An empty URL field keeps the existing URL, but the tag is always written, so
            // clearing the tag field clears the tag.
            if (url.isNotEmpty()) {
                RuntimeManager.environment.setUrl(url)
            }

            val editTag = view.findViewById<EditText>(R.id.ui_env_edit_tag)

            val tag = editTag.text.toString()

            RuntimeManager.environment.setTag(tag)

            // Re-syncs every switch and label, so the selected description shows the newly saved
            // values.
            updateSwitches(item?.env)

            onDone?.run()

        });

        dialog.create().show()
    }

    /**
     * Binds one Environment to its switch and description views; the views are looked up at
     * construction, so an EnvItem must be created after the layout is set.
     */
    class EnvItem(activity: DevelopActivity, url: String, env: Environment, switchId: Int, descId: Int) {
        val switchView = activity.findViewById<SwitchCompat?>(switchId)
        val descView = activity.findViewById<TextView>(descId)
        val env = env
        private val url = url

        /**
         * The runtime tag belongs to whichever environment is current, so every other environment
         * reports an empty tag.
         */
        fun getTag(): String {
            if (this.env == RuntimeManager.environment.env) {
                return RuntimeManager.environment.getTag() ?: ""
            } else {
                return ""
            }
        }

        /**
         * Falls back to the default URL when this is not the current environment or when no
         * runtime URL is set.
         */
        fun getUrl(): String {
            if (this.env == RuntimeManager.environment.env) {
                return RuntimeManager.environment.getUrl() ?: url
            } else {
                return url
            }
        }

        /**
         * Builds the description text; URL u and tag t give "u", a newline, then "tag:t".
         */
        fun getLabel(): String {
            val sb = StringBuffer().append("${getUrl()}").append("\ntag:${getTag()}")
            return sb.toString();
        }

        /**
         * Returns the same instance, so construction chains straight into items.add.
         */
        fun asEntry(): EnvItem {
            return this;
        }
    }

    /**
     * Pairs with the addListener call in initContent.
     */
    override fun onDestroy() {
        super.onDestroy()
        DevelopManager.instance.removeListener(this)
    }

    override fun getToolBarTitle(): String {
        return "调试"
    }
}
