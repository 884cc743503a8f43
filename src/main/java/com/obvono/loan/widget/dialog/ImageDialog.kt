/*
 * Shows one image in a dialog that a tap outside cannot close, with a close button. A tap on the
 * image goes first to an optional interceptor. The link URL opens only when no interceptor is set
 * or it returns false, and a null or empty link opens nothing. Closing dismisses the dialog before
 * the optional close listener runs.
 */
package com.obvono.loan.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.ui.utils.DisplayUtils
import com.obvono.ui.image.ImageLoader
import kotlinx.android.synthetic.main.dialog_common_image.*

class ImageDialog(
    context: Context,
    private val imageUrl: String,
    private val linkUrl: String?
) : Dialog(context, R.style.BaseDialog) {
    private var clickInterceptor: ClickInterceptor? = null
    private var closeListener: View.OnClickListener? = null

    interface ClickInterceptor {
        // Returns true when the click was handled and the link should not be opened
        fun onAdsClick(view: View): Boolean
    }

    init {
        setupViews()
    }

    private fun setupViews() {
        setContentView(R.layout.dialog_common_image)
        setCanceledOnTouchOutside(false)
        // An empty URL skips loading and leaves the image view as the layout defines it.
        if (imageUrl.isNotEmpty()) {
            ImageLoader.loadImage(imageUrl, ads_iv)
        }
        ads_iv.setOnClickListener {
            val intercept = clickInterceptor?.onAdsClick(ads_iv) ?: false
            if (!intercept) {
                if (!linkUrl.isNullOrEmpty()) {
                    Navigator.openWebPage(context, linkUrl ?: "")
                }
            }
        }
        val imgWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(95f)
        // Keeps a 3:4 width-to-height ratio with integer division. For example, a width of 985
        // gives 985*400/300 = 1313.
        val imgHeight = imgWidth * 400 / 300
        setImageSize(imgWidth, imgHeight)

        btn_close.setOnClickListener {
            dismiss()
            closeListener?.onClick(it)
        }
    }

    fun setClickInterceptor(interceptor: ClickInterceptor?) {
        this@ImageDialog.clickInterceptor = interceptor
    }

    fun setCloseListener(listener: View.OnClickListener) {
        closeListener = listener
    }

    fun setImageSize(width: Int, height: Int) {
        ads_iv.layoutParams.width = width
        ads_iv.layoutParams.height = height
        ads_iv.postInvalidate()
    }
}
