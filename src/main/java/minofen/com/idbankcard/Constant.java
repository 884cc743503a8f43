/*
 * Holds one global, writable static flag, false until code sets it.
 */
package minofen.com.idbankcard;

public class Constant {
    /**
     * Log output switch of the SDK; off in the release build.
     */
    public static boolean IS_DEBUG = false;
}
