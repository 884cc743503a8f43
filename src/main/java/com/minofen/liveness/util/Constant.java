/*
 * A public, non-final flag, so it can be changed at runtime.
 */
package com.minofen.liveness.util;

public class Constant {
    /**
     * Log output switch of the SDK and the choice of its test log server; off in the release build.
     */
    public static boolean IS_DEBUG = false;
}
