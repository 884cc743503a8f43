/*
 * Walks the installed packages, skips those flagged as system apps, and serialises the rest into
 * one JSON string.
 */
package com.obvono.loan.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obvono.loan.app.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The apps the user installed, as a JSON array of {appName, packageName, versionName,
 * firstInstallTime}.
 */
public class InstalledAppUtils {

    public static String getAppList() {
        JSONArray array = new JSONArray();
        try {
            Context context = BaseApplication.getContext();
            PackageManager pm = context.getPackageManager();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                // A package without applicationInfo cannot be tested for the system flag, so it is
                // kept, with an empty app name.
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                JSONObject app = new JSONObject();
                app.put("appName", info.applicationInfo == null ? "" : String.valueOf(info.applicationInfo.loadLabel(pm)));
                app.put("packageName", info.packageName);
                app.put("versionName", info.versionName == null ? "" : info.versionName);
                // Milliseconds since the epoch, stored as a JSON number.
                app.put("firstInstallTime", info.firstInstallTime);
                array.put(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
