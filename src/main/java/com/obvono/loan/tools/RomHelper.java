/*
 * Reads a system property through the hidden SystemProperties class by reflection.
 */
package com.obvono.loan.tools;

import java.lang.reflect.Method;

/**
 * The MIUI major version from "ro.miui.ui.version.name" (V12 gives 12); -1 when not MIUI.
 */
public class RomHelper {

    public static int getMiuiVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            // A missing property comes back as an empty string, which does not start with V. A
            // suffix that is not an integer throws in parseInt and also ends in -1.
            if (name != null && name.startsWith("V")) {
                return Integer.parseInt(name.substring(1));
            }
        } catch (Exception ignored) {
            // not MIUI
        }
        return -1;
    }
}
