/*
 * Checks that external storage is mounted, warning the user with a toast when it is not, and
 * builds a path for a new camera photo. The photo name carries the current time formatted in the
 * Asia/Shanghai zone, and it sits under the DCIM Camera folder; neither the file nor its folder is
 * created here.
 */
package com.obvono.loan.tools;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.obvono.loan.app.ZALoanApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class StorageHelper {

    private static Context appContext = ZALoanApp.getLoanContext();

    /**
     * 检查外部存储是否可用
     */
    public static boolean isStorageMounted() {
        // Only the fully mounted state counts, so read-only or absent storage shows the toast and
        // returns false.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!mounted) {
            Toast.makeText(appContext, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }

        return mounted;
    }

    public static File createCameraFile() {
        // 时区
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // 文件名
        String fileName = "image_" + dateFormat.format(calendar.getTime()) + ".jpeg";
        // 文件路径
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;

        return new File(path, fileName);
    }

}
