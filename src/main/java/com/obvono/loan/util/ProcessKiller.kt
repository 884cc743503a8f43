package com.obvono.loan.util

import android.app.ActivityManager
import android.content.Context
import com.obvono.loan.app.ZALoanApp

/**
 * Kills every running process whose name contains the app's package name.
 */
class ProcessKiller {
    companion object {
        /**
         * Kills every process whose name contains the package name, including the calling process
         * and secondary processes such as "<package>:push".
         */
        fun killAppProcesses() {
            // All exceptions are swallowed, including a null process list, so failures are silent.
            try {
                val am = ZALoanApp.getLoanApp()
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val infoList = am.runningAppProcesses
                val mainPName = ZALoanApp.getLoanApp().packageName
                // the calling process last: killing it ends this loop
                for (info in infoList.sortedBy { it.pid == android.os.Process.myPid() }) {
                    val pName = info.processName
                    if (pName.contains(mainPName)) {
                        android.os.Process.killProcess(info.pid)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
