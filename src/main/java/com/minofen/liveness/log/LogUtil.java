/*
 * Thin wrapper over android.util.Log that drops every call while the open flag is off, and
 * normalises tag and message before printing.
 */
package com.minofen.liveness.log;

import android.util.Log;

import com.minofen.liveness.util.Constant;

public class LogUtil {
    /**
     * Starts from Constant.IS_DEBUG at class load, and setOpen can change it later. It is read on
     * every call.
     */
    private static boolean open = Constant.IS_DEBUG; // 日志输出总开关


    public static boolean isOpen() {
        return open;
    }

    /**
     * 设置日志开关(在Application的onCreate方法中调用此setOpen())
     */
    public static void setOpen(boolean open) {
        LogUtil.open = open;
    }


    /**
     * Debug调试
     */
    public static void d(Object tag, Object msg) {
        if (!open) {
            return;
        }

        // Normalising first means String.valueOf never receives null here.
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);

        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Verbose啰嗦
     */
    public static void v(Object tag, Object msg) {
        if (!open) {
            return;
        }
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.v(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Information詳情
     */
    public static void i(Object tag, Object msg) {
        if (!open) {
            return;
        }
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * 警告Warning
     */
    public static void w(Object tag, Object msg) {
        if (!open) {
            return;
        }
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Error错误
     */
    public static void e(Object tag, Object msg) {
        if (!open) {
            return;
        }
        tag = handleMsgOrTag(tag);
        msg = handleMsgOrTag(msg);
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Null becomes [null], text that is empty after trimming becomes [""], and anything else
     * becomes its trimmed toString. Example: "  ok " prints as ok, and "   " prints as [""].
     */
    private static Object handleMsgOrTag(Object msg) {
        if (msg == null) {
            msg = "[null]";
        } else if (msg.toString().trim().length() == 0) {
            msg = "[\"\"]";
        } else {
            msg = msg.toString().trim();
        }

        return msg;
    }

}
