// Stands in for the Kotlin Android Extensions output of layout activity_notification (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_notification

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obvono.loan.R

/**
 * Searched anew on each read, where the plugin caches it.
 */
val Activity.notification_list: RecyclerView get() = findViewById(R.id.notification_list)
val Activity.notification_update: SmartRefreshLayout get() = findViewById(R.id.notification_update)
