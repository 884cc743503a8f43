/*
 * Switches the status bar to dark icons on a light background from Android 6.0 upward. When
 * RomHelper reports a MIUI version below 9, it first tries the vendor dark-mode flag through
 * reflection. It falls back to the standard light-status-bar flag when that version check fails or
 * the reflection attempt returns false.
 */
package com.obvono.loan.tools;

import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

    public static void setLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.warn("not support change status bar light mode below 6.0");
            return;
        }

        if (RomHelper.getMiuiVersion() < 9 && setMiuiStatusBarDarkMode(window, true)) {
            return;
        }

        View decor = window.getDecorView();
        // This call replaces any system UI visibility flags previously set on the decor view, and
        // the layout-fullscreen flag lets content draw behind the status bar.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 小米手机需要用此方法将字体颜色改为深色
     */
    private static boolean setMiuiStatusBarDarkMode(Window window, boolean darkModeEnable) {
        if (window == null) return false;

        Class<? extends Window> aClass = window.getClass();
        try {
            // Any missing class, field or method lands in the catch and returns false, which sends
            // the caller down the standard flag path.
            Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParamsClass);
            Method extraFlags = aClass.getMethod("setExtraFlags", int.class, int.class);

            if (darkModeEnable) {
                extraFlags.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlags.invoke(window, 0, darkModeFlag);
            }

            return true;
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

}
