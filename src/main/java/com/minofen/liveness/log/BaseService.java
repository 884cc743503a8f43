package com.minofen.liveness.log;

import android.os.Handler;
import android.os.Looper;

import com.minofen.liveness.log.core.HttpHelper;

/**
 * Posted work runs on the UI thread; all services share one HttpHelper.
 */
public class BaseService {
    //handler
    protected static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Helper to help complete some common request
     */
    protected static HttpHelper httpHelper = HttpHelper.getInstance();
}
