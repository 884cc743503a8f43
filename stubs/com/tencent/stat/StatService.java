package com.tencent.stat;

import android.app.Application;
import android.content.Context;

// Stand-in for the analytics service's client (the service is not reachable here): it reports nothing.
public class StatService {

    public static void setContext(Context context) {
    }

    /**
     * Registers no lifecycle callbacks, so no activity is tracked.
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
