package com.tencent.stat;

// Stand-in for the analytics service's settings (the service is not reachable here): nothing to set.
public class StatConfig {

    /**
     * Drops the flag, where the real setting turns on debug logging.
     */
    public static void setDebugEnable(boolean enable) {
    }
}
