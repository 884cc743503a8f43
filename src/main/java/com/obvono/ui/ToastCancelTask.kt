/*
 * Timer task that cancels the toast and stops the timer that keeps re-showing it.
 */
package com.obvono.ui

import android.widget.Toast
import java.util.Timer
import java.util.TimerTask

class ToastCancelTask(private val toast: Toast, private val timer: Timer) : TimerTask() {
    override fun run() {
        toast.cancel()
        timer.cancel()
    }
}
