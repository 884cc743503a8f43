/*
 * Builds thin divider views and hands out view ids. Ids come from the platform generator on API 17
 * and later, and from an atomic counter below that level.
 */
package com.obvono.ui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import com.obvono.ui.R
import java.util.concurrent.atomic.AtomicInteger

class ViewUtils {

    companion object {
        private val viewIdGenerator = AtomicInteger(1)

        fun createDivider(context: Context): View {
            val divider = View(context)
            divider.setBackgroundResource(R.color.light_gray)
            // The divider is full width and 0.5dp tall, converted by dpToPx, so on a density 3.0
            // screen it is 2 px.
            divider.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(0.5f))

            return divider
        }

        @SuppressLint("NewApi")
        fun generateViewId(): Int {
            if (Build.VERSION.SDK_INT < 17) {
                // Same wrap-around as the platform's generator: ids stay in 1..0x00FFFFFF.
                while (true) {
                    val result = viewIdGenerator.get()
                    val newValue = if (result + 1 > 16777215) 1 else result + 1
                    // compareAndSet fails if another thread moved the counter first, so the loop
                    // rereads and retries; the id returned is the value before the increment.
                    if (viewIdGenerator.compareAndSet(result, newValue)) return result
                }
            }
            return View.generateViewId()
        }
    }
}
