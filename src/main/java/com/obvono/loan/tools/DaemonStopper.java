/*
 * Reaches the watchdog's singleton and its superclass's stop method by reflection, since neither
 * is public API.
 */
package com.obvono.loan.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stops ART's FinalizerWatchdogDaemon, whose timeout would otherwise crash the app when a
 * finalizer runs long. Runtimes without the daemon are left alone.
 */
public class DaemonStopper {

    public static void stopFinalizerWatchdog() {
        try {
            // A missing class, field or method, or a refused access, throws and is swallowed, so
            // on a runtime laid out differently the call does nothing.
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object daemon = field.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(daemon);
        } catch (Throwable ignored) {
            // not on this runtime
        }
    }
}
