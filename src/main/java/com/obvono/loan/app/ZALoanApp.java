/*
 * Application subclass that sets up the app's shared runtime and third-party SDKs, but only in the
 * main process. attachBaseContext installs MultiDex after the base class has attached its context.
 * onCreate first lets BaseApplication register lifecycle forwarding, then returns early in any
 * process whose name differs from the package name; otherwise it initializes the runtime manager,
 * WeChat, Fresco, crash reporting and analytics in a fixed order.
 */
package com.obvono.loan.app;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.za.runtime.RuntimeManager;
import com.za.runtime.environment.Environment;
import com.za.runtime.environment.EnvironmentManager;
import com.za.runtime.environment.EnvironmentSettings;
import com.obvono.loan.account.UserManager;
import com.obvono.loan.tools.ChannelUtils;
import com.obvono.loan.tools.push.AppBootstrap;
import com.obvono.loan.tools.analytics.SensorsTracker;
import com.obvono.loan.view.dialog.UpgradeManager;

import java.util.List;

public class ZALoanApp extends BaseApplication {
    private static ZALoanApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class of a secondary dex file is loaded
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getRunningProcessName(this);
        // A null name, from an unavailable process list or an own pid that was not found, is
        // treated as the main process, so setup still runs.
        if (processName != null && !processName.equals(getPackageName())) {
            return;
        }
        // In other processes this stays null, so getLoanApp and getLoanContext return null there,
        // while BaseApplication.getInstance is already set.
        instance = this;
        //RuntimeManager管理类的初始化
        RuntimeManager.Companion.init(this, ChannelUtils.getChannel());
        //设置Runtime环境配置
        RuntimeManager.Companion.setEnvironment(createRuntimeConfig());
        //注册埋点
        RuntimeManager.Companion.setAnalytics(new SensorsTracker());
        //注册账户
        RuntimeManager.Companion.setAccount(UserManager.getInstance());
        //微信注册
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        api.registerApp("WECHAT_APP_ID");
        //fresco
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true) //开启图片智能压缩
                .build();
        Fresco.initialize(this, config);

        BuglyInit.init(this);
        StatInit.init(this);
        // initSensors comes before trackInstall, because trackInstall uses the shared Sensors
        // instance that initSensors starts.
        AnalyticsTracker.initSensors(this);
        AnalyticsTracker.initRiskControl(this);
        AnalyticsTracker.trackInstall();
        UpgradeManager.INSTANCE.init(this);
        AppBootstrap.INSTANCE.init(this);
    }

    private EnvironmentSettings createRuntimeConfig() {
        // Both sides are literals, so neither comparison matches and the production settings with
        // a false flag are returned.
        if ("PRD".equals("DEV")) {
            return new EnvironmentManager.DefaultEnvironmentSettings(Environment.DEV, true);
        } else if ("PRD".equals("TEST")) {
            return new EnvironmentManager.DefaultEnvironmentSettings(Environment.UAT, true);
        } else {
            return new EnvironmentManager.DefaultEnvironmentSettings(Environment.PRD, false);
        }
    }

    private String getRunningProcessName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am
                .getRunningAppProcesses();
        if (infos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
            // Finds this process's own pid among the running processes; a matching entry with a
            // null name is skipped and the loop goes on.
            if (appProcess.pid == android.os.Process.myPid()) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public static ZALoanApp getLoanApp() {
        return instance;
    }

    public static Context getLoanContext() {
        return instance;
    }
}
