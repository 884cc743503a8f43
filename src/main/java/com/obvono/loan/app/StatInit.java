/*
 * Starts Tencent Stat with debug output off, its own activity lifecycle tracking, and instant
 * reporting of Java and native crashes.
 */
package com.obvono.loan.app;

import android.app.Application;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

/**
 * 腾讯Stat初始化类
 */

public class StatInit {

    public static void init(Application application) {
        StatConfig.setDebugEnable(false);
        StatService.setContext(application);
        // Lets the SDK follow activity lifecycles on its own, separately from the listeners that
        // BaseApplication forwards to.
        StatService.registerActivityLifecycleCallbacks(application);
        StatCrashReporter reporter = StatCrashReporter.getStatCrashReporter(application);
        reporter.setEnableInstantReporting(true);
        reporter.setJavaCrashHandlerStatus(true);
        reporter.setJniNativeCrashStatus(true);
        reporter.addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJavaCrash(Thread thread, Throwable throwable) {
                // 这里的代码在程序Crash时执行
            }

            @Override
            public void onJniNativeCrash(String errorAddress) {
                // 这里的代码在程序Crash时执行
            }
        });
    }
}
