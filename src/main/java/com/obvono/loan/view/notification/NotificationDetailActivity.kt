/*
 * Displays one notification passed in as a Parcelable intent extra. launch stores the message
 * under "detail_data" and adds FLAG_ACTIVITY_NEW_TASK when the context is an Application, which
 * has no activity task to start into. initContent reads that key back and fills the title, content
 * and formatted date.
 */
package com.obvono.loan.view.notification

import android.app.Application
import android.content.Context
import android.content.Intent
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.obvono.loan.R
import com.obvono.loan.view.notification.model.NotificationListResponse
import com.obvono.ui.BaseToolBarActivity
import kotlinx.android.synthetic.main.activity_notification_detail.*

class NotificationDetailActivity : BaseToolBarActivity() {

    companion object {
        fun launch(context: Context, messageDto: NotificationListResponse.MessageDto?) {
            Intent(context, NotificationDetailActivity::class.java).apply {
                putExtra("detail_data", messageDto)
                if (context is Application) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }.run {
                context.startActivity(this)
            }
        }
    }

    private var messageDto: NotificationListResponse.MessageDto? = null

    override fun getContentLayoutId(): Int {
        return R.layout.activity_notification_detail
    }

    override fun getToolBarTitle(): String = "通知详情"

    override fun initContent() {
        // The key must match the one written in launch.
        messageDto = intent.getParcelableExtra("detail_data")
        if (messageDto == null) {
            // finish only schedules closing; the lines below still run and set empty text.
            finish()
        }
        notification_title.text = messageDto?.title
        notification_content.text = messageDto?.content
        notification_date.text = DateUtils.convertToFormat(messageDto?.sendTime, DateFormatType.YYYY_MM_DD_DOT)
    }
}
