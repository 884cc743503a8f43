/*
 * Timer task that shows its toast each time the timer fires.
 */
package com.obvono.ui

import android.widget.Toast
import java.util.TimerTask

class ToastShowTask(private val toast: Toast) : TimerTask() {
    override fun run() {
        toast.show()
    }
}
