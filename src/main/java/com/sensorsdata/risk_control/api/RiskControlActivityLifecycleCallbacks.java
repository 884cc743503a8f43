/*
 * Measures how long each activity stays in the foreground and reports it as a PageLeft event. The
 * start callback merges the activity's screen name and title into a shared property object, and
 * the resume callback stamps the start time. The pause callback computes the duration from the
 * most recent resume stamp and sends the event through the analytics SDK.
 */
package com.sensorsdata.risk_control.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.risk_control.utils.DateFormatUtils;
import com.sensorsdata.risk_control.utils.RiskUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RiskControlActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * One object reused for every activity; each start merges the newly started activity's name
     * and title into it.
     */
    private JSONObject activityProperty = new JSONObject();
    private long page_start_time;
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        RiskUtils.mergeScreenNameAndTitleFromActivity(activityProperty, activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        page_start_time = System.currentTimeMillis();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        long page_end_time = System.currentTimeMillis();
        trackPageLeave(page_end_time);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    private void trackPageLeave(long end_time){
        try {
            JSONObject properties = new JSONObject();
            RiskUtils.mergeJSONObject(activityProperty,properties);
            // Milliseconds become seconds: resumed at 10000 and paused at 12500 gives 2.5.
            double duration = (end_time - page_start_time) / 1000.0;
            properties.put("start_time",DateFormatUtils.formatTime(
                    page_start_time,FORMAT));
            properties.put("end_time",DateFormatUtils.formatTime(end_time,FORMAT));
            properties.put("$event_duration",duration);
            SensorsDataAPI.sharedInstance().track("PageLeft",properties);
        }catch (JSONException e){
            // A failed put drops only this event; the lifecycle callback itself carries on.
            e.printStackTrace();
        }
    }
}
