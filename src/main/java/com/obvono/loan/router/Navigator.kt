/*
 * Opens a link string by its form. Text starting with "http" opens the in-app web page. Paths
 * SchemeRouter accepts are handled there. Anything else goes to an ACTION_VIEW intent. Empty input
 * is ignored at each entry point.
 */
package com.obvono.loan.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.obvono.loan.view.web.WebActivity

object Navigator {
    fun openWebPage(context: Context, url: String?) {
        if (TextUtils.isEmpty(url)) return
        WebActivity.launch(context, url)
    }

    fun openSchema(context: Context, schema: String) {
        if (TextUtils.isEmpty(schema)) return

        // The prefix check also matches https.
        if (schema.startsWith("http")) {
            openWebPage(context, schema)
            return
        }

        if (SchemeRouter.route(context, schema)) return

        Intent(Intent.ACTION_VIEW).also {
            it.setData(Uri.parse(schema))
            startIntent(context, it)
        }
    }

    fun startIntent(context: Context?, intent: Intent) {
        try {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Start
            // failures, such as no matching activity, are caught and printed.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
