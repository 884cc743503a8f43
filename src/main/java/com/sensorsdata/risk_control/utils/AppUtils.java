/*
 * Compares the current process's name with a given main process name to tell whether code runs in
 * that process. getMainProcessName supplies the name the manifest declares.
 */
package com.sensorsdata.risk_control.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public class AppUtils {

    /**
     * The app's own process name as its manifest gives it (the package name unless set).
     */
    public static String getMainProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }

    /**
     * True when this process is the named one, or when either name cannot be told.
     */
    public static boolean isMainProcess(Context context, String mainProcessName) {
        String current = getCurrentProcessName(context);
        // Unknown names count as a match, so work guarded by this check still runs when a name
        // can't be read. Comparing "com.example" with "com.example:push" gives false.
        return TextUtils.isEmpty(mainProcessName) || TextUtils.isEmpty(current) || mainProcessName.equals(current);
    }

    private static String getCurrentProcessName(Context context) {
        // From API 28 the platform gives the name directly. Earlier versions scan the running
        // processes for this pid, and no match gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
