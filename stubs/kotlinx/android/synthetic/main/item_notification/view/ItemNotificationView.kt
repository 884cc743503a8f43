// Stands in for the Kotlin Android Extensions output of layout item_notification (the compiler plugin can't run here).
package kotlinx.android.synthetic.main.item_notification.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvono.loan.R

val View.notification_icon: ImageView get() = findViewById(R.id.notification_icon)
val View.notification_label: TextView get() = findViewById(R.id.notification_label)
val View.notification_title: TextView get() = findViewById(R.id.notification_title)
val View.notification_data: TextView get() = findViewById(R.id.notification_data)
val View.notification_desc: TextView get() = findViewById(R.id.notification_desc)
