/*
 * Entry point of the risk-control module: a process-wide singleton, created by
 * startWithConfigOptions, that feeds device data to the analytics SDK. applyConfigs starts or
 * stops the sensor detector and collects static device properties. It registers a callback that
 * supplies dynamic properties plus run_id and GPS, and on the first run it tracks ApplicationRun
 * and registers the page-timing lifecycle callbacks. Control events are delegated to
 * RiskControlViewEvent. Options change later by calling getConfigOptions, editing the returned
 * object and calling its apply, which re-runs applyConfigs without the first-run steps.
 */
package com.sensorsdata.risk_control.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.sensorsdata.analytics.android.sdk.SensorsDataGPSLocation;
import com.sensorsdata.risk_control.api.callback.EditTextListener;
import com.sensorsdata.risk_control.api.callback.SpinnerItemListener;
import com.sensorsdata.risk_control.sensor.SensorsDataSensorDetector;
import com.sensorsdata.risk_control.utils.AppUtils;
import com.sensorsdata.risk_control.utils.RiskUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class SARiskControlAPI implements IRiskControlAPI, IViewEvent {

    public static final String VERSION = "1.0.5";
    private static String TAG = "SensorsRiskControlAPI";
    /**
     * Stays null until startWithConfigOptions gets a context; until then sharedInstance hands out
     * an empty implementation.
     */
    private static SARiskControlAPI instance;
    /**
     * Random integer picked when the singleton is built and attached to every dynamic property
     * set, so events of one run share it.
     */
    private static String run_id;
    private IViewEvent mViewEvent;
    private Context context;
    private RCConfigOptions mRCConfigOptions;
    private SensorsDataSensorDetector mSensorDetector;
    /**
     * Set by getConfigOptions and cleared by apply; apply does nothing unless it is true, and
     * while it is true applyConfigs skips the first-run steps.
     */
    private boolean mSDKUpdateConfigs = false;

    SARiskControlAPI() {
    }

    private SARiskControlAPI(Context context, RCConfigOptions options) {
        // Keeps the application context, which applyConfigs later casts to Application to register
        // lifecycle callbacks.
        this.context = context.getApplicationContext();
        this.mRCConfigOptions = options;
        this.mViewEvent = new RiskControlViewEvent();
        run_id = String.valueOf((new Random()).nextInt());
        applyConfigs();
    }

    public static void startWithConfigOptions(final Context context, RCConfigOptions configOptions) {
        if (context == null) {
            return;
        }
        if (configOptions == null) {
            configOptions = new RCConfigOptions();
        }
        // Only the first call with a context builds the singleton; later calls, even with other
        // options, are ignored.
        if (instance == null) {
            instance = new SARiskControlAPI(context, configOptions);
        }
    }

    public static SARiskControlAPI sharedInstance() {
        if (instance == null) {
            // A fresh empty object on each call; its methods do nothing or return null.
            return new RiskControlAPIEmptyImplementation();
        }
        return instance;
    }

    private void applyConfigs() {
        try {
            if (mRCConfigOptions.mSensorDetectorEnabled) {
                // On a later apply, the detector started earlier is stopped before its successor.
                if (mSensorDetector != null) {
                    mSensorDetector.stopSensor();
                }
                mSensorDetector = new SensorsDataSensorDetector(context);
                mSensorDetector.startLightSensor();
                mSensorDetector.startOrientationSensor();
            } else {
                if (mSensorDetector != null) {
                    mSensorDetector.stopSensor();
                }
            }

            // Collected here once per apply; within applyConfigs it serves only as the
            // ApplicationRun payload.
            final JSONObject staticJSONObject = RiskUtils.mergeStaticDeviceProperty(
                    context, mRCConfigOptions.mTrackAppListEnabled,
                    mRCConfigOptions.mIgnoreSystemAppEnabled, mRCConfigOptions.mIgnoredProperties);

            // Each apply registers a new callback; it reads the detector and options fields when
            // it runs, so later changes to them show up in its output.
            SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
                @Override
                public JSONObject getDynamicSuperProperties() {
                    try {
                        JSONObject properties = RiskUtils.mergeDynamicDeviceProperty(context, mSensorDetector,
                                mRCConfigOptions.mIgnoredProperties);
                        properties.put("run_id", run_id);
                        if (mRCConfigOptions.mGPSLocation != null) {
                            properties.put(RCProperty.LATITUDE, mRCConfigOptions.mGPSLocation.getLatitude());
                            properties.put(RCProperty.LONGITUDE, mRCConfigOptions.mGPSLocation.getLongitude());
                        }
                        return properties;
                    } catch (Exception e) {
                        return null;
                    }
                }
            });

            /* 重新应用配置时不再重复采集 ApplicationRun 事件和注册生命周期回调 */
            if (!mSDKUpdateConfigs) {
                String processName = AppUtils.getMainProcessName(context);
                // ApplicationRun is tracked only in the main process, but the lifecycle callbacks
                // are registered in every process that starts the module.
                if (AppUtils.isMainProcess(context, processName)) {
                    SensorsDataAPI.sharedInstance(context).
                            track("ApplicationRun", staticJSONObject);
                }
                ((Application) context).registerActivityLifecycleCallbacks(
                        new RiskControlActivityLifecycleCallbacks());
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public JSONObject getStaticProperty() {
        return RiskUtils.mergeStaticDeviceProperty(context,
                mRCConfigOptions.mTrackAppListEnabled, mRCConfigOptions.mIgnoreSystemAppEnabled,
                mRCConfigOptions.mIgnoredProperties);
    }

    @Override
    public JSONObject getDynamicProperty() {
        try {
            JSONObject dynamicDeviceProperty = RiskUtils.mergeDynamicDeviceProperty(context,
                    mSensorDetector, mRCConfigOptions.mIgnoredProperties);
            dynamicDeviceProperty.put("run_id", run_id);
            if (mRCConfigOptions.mGPSLocation != null) {
                dynamicDeviceProperty.put(RCProperty.LATITUDE, mRCConfigOptions.mGPSLocation.getLatitude());
                dynamicDeviceProperty.put(RCProperty.LONGITUDE, mRCConfigOptions.mGPSLocation.getLongitude());
            }
            return dynamicDeviceProperty;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setGPSLocation(double latitude, double longitude) {
        try {
            if (mRCConfigOptions == null) {
                return;
            }
            // Creates the location on first use; later calls overwrite the same object held by the
            // options.
            if (mRCConfigOptions.mGPSLocation == null) {
                mRCConfigOptions.mGPSLocation = new SensorsDataGPSLocation();
            }
            // Degrees are stored as millionths: 39.9 becomes 39900000, and the cast drops digits
            // beyond the sixth decimal.
            mRCConfigOptions.mGPSLocation.setLatitude((long) (latitude * Math.pow(10, 6)));
            mRCConfigOptions.mGPSLocation.setLongitude((long) (longitude * Math.pow(10, 6)));
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public EditTextListener trackEditTextEvent(Activity activity, EditText editText, String inputBoxName) {
        return mViewEvent.trackEditTextEvent(activity, editText, inputBoxName);
    }

    @Override
    public SpinnerItemListener trackSpinnerEvent(Activity activity, Spinner spinner) {
        return mViewEvent.trackSpinnerEvent(activity, spinner);
    }

    /**
     * Calling this opens the options for change, which enables apply on the returned object; edit
     * it and then call apply.
     */
    public RCConfigOptions getConfigOptions() {
        mSDKUpdateConfigs = true;
        return mRCConfigOptions;
    }

    /**
     * Builder-style options where each setter returns this; a default instance has every switch
     * false, no GPS location and no ignored property list.
     */
    public static class RCConfigOptions {

        boolean mTrackAppListEnabled;
        boolean mIgnoreSystemAppEnabled;
        boolean mSensorDetectorEnabled;
        private SensorsDataGPSLocation mGPSLocation;
        private List<String> mIgnoredProperties;

        /**
         * 是否启用采集设备应用列表信息
         *
         * @param enable true：自动采集；false：不采集
         * @param ignore true：不采集系统应用信息; false：采集
         */
        public RCConfigOptions enableTrackAppList(boolean enable, boolean ignore) {
            this.mTrackAppListEnabled = enable;
            this.mIgnoreSystemAppEnabled = ignore;
            return this;
        }

        /**
         * 是否启用传感器探测
         *
         * @param enable true：启用; false：不启用
         */
        public RCConfigOptions enableSensorDetector(boolean enable) {
            this.mSensorDetectorEnabled = enable;
            return this;
        }

        /**
         * 设置 GPS 配置： 纬度和经度，保存时乘以 10^6
         *
         * @param latitude  纬度
         * @param longitude 经度
         */
        public RCConfigOptions setGPSLocation(long latitude, long longitude) {
            if (this.mGPSLocation == null) {
                this.mGPSLocation = new SensorsDataGPSLocation();
            }
            // Whole numbers are scaled the same way: 39 becomes 39000000.
            this.mGPSLocation.setLatitude((long) (latitude * Math.pow(10, 6)));
            this.mGPSLocation.setLongitude((long) (longitude * Math.pow(10, 6)));
            return this;
        }

        /**
         * 设置黑名单，过滤信息
         *
         * @param properties 忽略的属性字段集合
         */
        public RCConfigOptions setIgnoredProperty(List<String> properties) {
            // The list is held as given and passed to the property collectors each time properties
            // are gathered.
            this.mIgnoredProperties = properties;
            return this;
        }

        /**
         * Adopts this object as the active options, re-runs applyConfigs and closes the update
         * window; with no prior getConfigOptions, or before the singleton exists, it does nothing.
         */
        public synchronized void apply() {
            if (instance != null && instance.mSDKUpdateConfigs) {
                instance.mRCConfigOptions = this;
                instance.applyConfigs();
                instance.mSDKUpdateConfigs = false;
            }
        }
    }
}
