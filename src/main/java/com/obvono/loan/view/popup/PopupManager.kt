/*
 * Chooses a popup dialog for the caller without showing it. show wraps the caller's listener, then
 * showRecentPopup fetches page "11" and builds a TipsDialog when its first item has both a title
 * and a subtitle; otherwise, or when that fetch fails, checkDailyPopup runs. checkDailyPopup does
 * nothing if the stored date equals today, else fetches page "1", builds an ImageDialog from the
 * first item's message and stores today's date. Finished dialogs go to the listener, but on
 * several paths (already shown today, page "1" failing or lacking a message) the listener is never
 * called.
 */
package com.obvono.loan.view.popup

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.za.runtime.RuntimeManager
import com.obvono.loan.account.api.ApiResource
import com.obvono.loan.tools.PreferencesHelper
import com.obvono.loan.tools.analytics.trackElementClick
import com.obvono.loan.widget.dialog.ImageDialog
import com.obvono.loan.widget.dialog.TipsDialog

class PopupManager(private val context: Context) {

    /**
     * 回调接口：通知外部 Dialog 已准备好
     */
    interface DialogReadyListener {
        fun onDialogReady(dialog: Dialog?)
    }

    fun show(listener: DialogReadyListener?) {
        // Without a listener no request is made at all.
        if (listener == null) return
        // 先请求 11 类型弹窗，没有时再检查 1 类型弹窗
        showRecentPopup(object : DialogReadyListener {
            override fun onDialogReady(dialog: Dialog?) {
                // The wrapper is passed down to both popup paths, so this tag is set before every
                // dialog that reaches the caller.
                RuntimeManager.environment.setTag("")
                listener.onDialogReady(dialog)
            }
        })
    }

    private fun showRecentPopup(listener: DialogReadyListener?) {
        val status = PopupLoader().fetchPopup("11")
        // The observer fires for every published value, including the initial one and "loading";
        // any state other than success or failure is ignored here.
        status.observeForever(object : Observer<ApiResource<PopupData>?> {
            override fun onChanged(popupData: ApiResource<PopupData>?) {
                if (popupData != null && popupData.state == "success") {
                    // Only the first item is read; a null or empty list yields null fields and
                    // therefore the fallback to page "1".
                    val title = popupData.data?.items?.getOrNull(0)?.title
                    val subTitle = popupData.data?.items?.getOrNull(0)?.subTitle
                    val buttonText = popupData.data?.items?.getOrNull(0)?.buttonText
                    // Button text is optional and becomes an empty string, but title and subtitle
                    // must both be non-empty.
                    if (!title.isNullOrEmpty() && !subTitle.isNullOrEmpty()) {
                        val dialog = TipsDialog(context)
                        dialog.setData(TipsDialog.TipsData(title, subTitle, buttonText ?: "", false))

                        dialog.setDismissCheck(object : TipsDialog.DismissCheck {
                            // Returning true allows the tips dialog to be dismissed in every case.
                            override fun canDismiss(): Boolean {
                                return true
                            }
                        })

                        // 成功获取弹窗
                        listener?.onDialogReady(dialog)
                    } else {
                        // 无 11 类型弹窗，改为检查 1 类型弹窗
                        checkDailyPopup(listener)
                    }
                } else {
                    // 请求失败，改为检查 1 类型弹窗
                    if (popupData != null && popupData.state == "failure") {
                        checkDailyPopup(listener)
                    }
                }
            }
        })
    }

    /**
     * 校验每日弹窗：当天已显示过则不再请求
     */
    private fun checkDailyPopup(listener: DialogReadyListener?) {
        // Dates are compared as formatted strings, so the skip lasts until the formatted day
        // changes; a null or empty stored value never matches.
        val currentDate = DateUtils.formatDate(DateUtils.now(), DateFormatType.YYYYMMDD)
        val cachedPopupDate = popupDate

        // 当天已显示过，直接结束
        if (!cachedPopupDate.isNullOrEmpty() && cachedPopupDate == currentDate) {
            // On this path the listener is never called.
            return
        }

        // 请求 1 类型弹窗
        val loader = PopupLoader()
        val status = loader.fetchPopup("1")
        status.observeForever(object : Observer<ApiResource<PopupData>?> {
            override fun onChanged(popupData: ApiResource<PopupData>?) {
                // A failed fetch or a missing message delivers nothing and leaves the stored date
                // unchanged, so a later call on the same day fetches page "1" again.
                if (popupData != null && popupData.state == "success") {
                    val message = popupData.data?.items?.getOrNull(0)?.message
                    val buttonText = popupData.data?.items?.getOrNull(0)?.buttonText
                    if (!message.isNullOrEmpty()) {
                        // 获取到 1 类型弹窗，交给外部显示
                        val dialog = ImageDialog(context, message, buttonText)
                        dialog.setClickInterceptor(object : ImageDialog.ClickInterceptor {
                            override fun onAdsClick(view: View): Boolean {
                                RuntimeManager.analytics.trackElementClick(
                                    "", "", ""
                                )
                                return false
                            }
                        })
                        // CloseListener is a single object, so every ImageDialog shares the same
                        // instance.
                        dialog.setCloseListener(CloseListener)
                        // The date is saved only after a dialog has been handed over, which is
                        // what suppresses further page "1" fetches for the rest of that day.
                        listener?.onDialogReady(dialog)

                        // 保存当前日期
                        putPopupDate(currentDate)
                    }
                }
                // 其他情况不显示
            }
        })
    }

    // --- Private Inner Classes ---

    private object CloseListener : View.OnClickListener {
        override fun onClick(v: View) {
            RuntimeManager.analytics.trackElementClick("", "", "")
        }
    }

    // --- Cache helpers ---

    private val popupDate: String?
        get() = PreferencesHelper.getString(KEY_POPUP_DATE)

    /**
     * Writes under the same key that popupDate reads, which checkDailyPopup compares with the
     * current date.
     */
    private fun putPopupDate(date: String) {
        PreferencesHelper.putString(KEY_POPUP_DATE, date)
    }

    companion object {
        private const val KEY_POPUP_DATE = "key_popup_date"
    }
}
