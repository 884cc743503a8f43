// Stands in for the Kotlin Android Extensions output of layout activity_notification_detail (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.activity_notification_detail

import android.app.Activity
import android.widget.TextView
import com.obvono.loan.R

/**
 * Searched anew on each read, where the plugin caches it.
 */
val Activity.notification_title: TextView get() = findViewById(R.id.notification_title)
val Activity.notification_date: TextView get() = findViewById(R.id.notification_date)
val Activity.notification_content: TextView get() = findViewById(R.id.notification_content)
