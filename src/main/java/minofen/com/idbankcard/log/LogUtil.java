/*
 * Wraps android.util.Log so that every call is dropped while a static switch is off, and tag and
 * message are cleaned first. Each level method checks the switch, passes both arguments through
 * handleMsgOrTag, then hands their string forms to the matching Log method. The switch starts from
 * Constant.IS_DEBUG and can be changed at runtime through setOpen.
 */
package minofen.com.idbankcard.log;

import android.util.Log;

import minofen.com.idbankcard.Constant;

/**
 * 日志输出工具类
 */
public class LogUtil {

    /**
     * All five level methods read this on every call, so a change made through setOpen takes
     * effect at once.
     */
    private static boolean open = Constant.IS_DEBUG;

    public static boolean isOpen() {
        return open;
    }

    public static void setOpen(boolean open) {
        LogUtil.open = open;
    }

    public static void d(Object tag, Object msg) {
        if (!open) return;
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void v(Object tag, Object msg) {
        if (!open) return;
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.v(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(Object tag, Object msg) {
        if (!open) return;
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void w(Object tag, Object msg) {
        if (!open) return;
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Object msg) {
        if (!open) return;
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Null becomes "[null]" and blank text becomes "[\"\"]"; anything else is trimmed, so "  ok "
     * becomes "ok" and Log never gets a null or empty tag.
     */
    private static Object handleMsgOrTag(Object obj) {
        if (obj == null) {
            return "[null]";
        } else if (obj.toString().trim().length() == 0) {
            return "[\"\"]";
        } else {
            return obj.toString().trim();
        }
    }
}
