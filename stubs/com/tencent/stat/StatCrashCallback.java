package com.tencent.stat;

// Stand-in for the analytics service's crash callback; the stand-in reporter never calls it.
public interface StatCrashCallback {

    void onJavaCrash(Thread thread, Throwable throwable);

    void onJniNativeCrash(String errorAddress);
}
