/*
 * Carries out a route target. A target with no class opens its url in the web page, and does
 * nothing if the url is empty. Otherwise it starts that class, copying each query parameter of the
 * full path into a string extra.
 */
package com.obvono.loan.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obvono.loan.router.SchemeRouter.Router

class RouteRunnable(
    private val target: Router,
    private val context: Context,
    private val path: String,
) : Runnable {
    override fun run() {
        if (target.clazz == null) {
            if (!target.url.isNullOrEmpty()) {
                Navigator.openWebPage(context, target.url)
            }
        } else {
            val intent = Intent(context, target.clazz)
            try {
                val uri = Uri.parse(path)
                val keys = uri.queryParameterNames
                if (keys.size > 0) {
                    for (key in keys) {
                        intent.putExtra(key, uri.getQueryParameter(key))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                Navigator.startIntent(context, intent)
            }
        }
    }
}
