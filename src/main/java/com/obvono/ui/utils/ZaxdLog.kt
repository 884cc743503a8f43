/*
 * Writes log lines only when the runtime environment is DEV or UAT, prefixing each message with
 * the current time and the calling method, file and line. Each public method checks isEnabled,
 * captures the call stack to record its caller, then formats the line. It sends the result to the
 * matching android.util.Log level under a fixed tag.
 */
package com.obvono.ui.utils

import android.util.Log
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment

class ZaxdLog {

    companion object {
        /**
         * Shared caller fields: recordCaller must run before formatMessage in each method, because
         * formatMessage reads whatever these currently hold; the methods are synchronized, so no
         * other thread's call runs in between.
         */
        private var lineNumber = 0
        private var methodName: String? = null
        private var fileName: String? = null
        private val tag: String = "ZAXDLog"

        @Synchronized
        fun error(message: String?) {
            // Returning before the stack capture means disabled logging never pays for creating a
            // Throwable.
            if (!this.isEnabled) return

            recordCaller(Throwable().stackTrace)
            Log.e(tag, formatMessage(message))
        }

        @Synchronized
        fun info(message: String?) {
            if (!this.isEnabled) return

            recordCaller(Throwable().stackTrace)
            Log.i(tag, formatMessage(message))
        }

        @Synchronized
        fun debug(message: String?) {
            if (!this.isEnabled) return

            recordCaller(Throwable().stackTrace)
            Log.d(tag, formatMessage(message))
        }

        @Synchronized
        fun verbose(message: String?) {
            if (!this.isEnabled) return

            recordCaller(Throwable().stackTrace)
            Log.v(tag, formatMessage(message))
        }

        @Synchronized
        fun verboseWithTag(subTag: String?, message: String?) {
            if (!this.isEnabled) return

            recordCaller(Throwable().stackTrace)
            // The tag becomes ZAXDLog_ plus subTag; a null subTag yields ZAXDLog_null.
            Log.v(tag + "_" + subTag, formatMessage(message))
        }

        /**
         * The environment is read on every call rather than cached, so each log call sees the
         * current value.
         */
        val isEnabled: Boolean
            get() = (RuntimeManager.environment.env == Environment.DEV ||
                    RuntimeManager.environment.env == Environment.UAT)

        // Element 0 is the logging method itself, element 1 is its caller.
        private fun recordCaller(caller: Array<StackTraceElement>) {
            fileName = caller[1].fileName
            methodName = caller[1].methodName
            lineNumber = caller[1].lineNumber
        }

        private fun formatMessage(s: String?): String {
            // No separator comes before the message, so the output is the timestamp followed by
            // text such as :onCreate(Main.kt:42)hello; a null message appears as the text null.
            return StringBuffer()
                .append(DateUtils.formatNow(DateFormatType.YYYY_M_D_HH_MM_SS_DOT))
                .append(":")
                .append(methodName).append("(").append(fileName).append(":").append(lineNumber).append(")")
                .append(s).toString()
        }
    }
}
