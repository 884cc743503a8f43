/*
 * Configures and starts the Bugly crash reporter and posts Flutter errors to it. init reads the
 * current process name from /proc so that only the process whose name equals the package name
 * uploads reports; if the name cannot be read, uploading stays enabled.
 */
package com.obvono.loan.app;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.obvono.loan.tools.ChannelUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Bugly初始化类
 */

public class BuglyInit {

    private static boolean initialized;

    public static void init(Application application) {
        if (initialized) {
            return;
        }
        String id;
        if ("PRD".equals("PRD")) {
            id = "BUGLY_APP_ID_PRD";
        } else {
            id = "BUGLY_APP_ID_TEST";
        }
        String packageName = application.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // Example: in a process named com.obvono.loan:push this is false; in the main process, or
        // when the name could not be read, it is true.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(ChannelUtils.getChannel());
        strategy.setAppVersion("1.4.9");
        strategy.setAppPackageName("com.obvono.loan");
        CrashReport.initCrashReport(application, id, false, strategy);
    }

    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds the name followed by NUL bytes rather than a line break, so readLine
            // returns them too and the trim strips them.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static void reportFlutterError(String type, String errorMsg) {
        CrashReport.postException(4, "FlutterError", type, errorMsg, null);
    }
}
