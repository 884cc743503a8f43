/*
 * Debug-only logging facade plus a single text log file on external storage. Each print method
 * checks Constant.IS_DEBUG and forwards to LogUtil, which applies its own open flag, so output
 * needs both flags on. The file part keeps one shared writer that writeLogFile opens lazily and
 * endWriter closes. getFileReader and deleteFile work on the same zalog.txt inside LOG_FILE_DIR.
 */
package com.minofen.liveness.log;

import android.os.Environment;

import com.minofen.liveness.util.Constant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 日志
 */

public class ZALog {
    private static final String TAG = "ZALog";
    private static final String SPLIT = " : ";

    /**
     * Resolved at class load, which also creates the za/log folder under the external storage root
     * if it is absent. Each file method builds its path from it.
     */
    private static File LOG_FILE_DIR = getLogFolder();
    /**
     * Shared writer state: null means closed, and the next writeLogFile then reopens and truncates
     * the file.
     */
    private static BufferedWriter bufferedWriter = null;
    /**
     * Last reader handed out by getFileReader; the caller owns closing it.
     */
    public static BufferedReader bufferedReader = null;

    /**
     * Each print method catches any exception from LogUtil and prints its stack trace, so a
     * logging exception does not reach the caller.
     */
    public static void error(String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void error(String TAG, String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The exception overloads bypass LogUtil, so its open flag does not affect them; only
     * Constant.IS_DEBUG gates the stack trace.
     */
    public static void error(Exception e) {
        if (Constant.IS_DEBUG) {
            e.printStackTrace();
        }
    }

    public static void error(String TAG, Exception e) {
        if (Constant.IS_DEBUG) {
            e.printStackTrace();
        }
    }

    public static void info(String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.i(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void debug(String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.d(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDebugEnabled() {
        return Constant.IS_DEBUG;
    }


    /**
     * String concatenation turns the int into text before it is forwarded.
     */
    public static void v(String TAG, int msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.v(TAG, msg + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void v(String TAG, String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.v(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void i(String TAG, String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.i(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String TAG, String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.d(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String TAG, String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void v(String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.v(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.d(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the folder path whether or not mkdirs succeeded.
     */
    private static File getLogFolder() {
        File logFile = new File(Environment.getExternalStorageDirectory(), "./za/log");
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        return logFile;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or absent storage gives false.
     */
    private static boolean isSDMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when storage is not mounted or when building the folder throws; otherwise
     * returns the folder, created if missing.
     */
    private static File mkDir(String path) {
        File dirFile = null;
        if (isSDMounted()) {
            try {
                dirFile = new File(path);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                return dirFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The writer is opened lazily once and reused until endWriter. FileWriter without append
     * truncates zalog.txt, so the first write after class load or after endWriter starts an empty
     * file. Each call adds the content plus a newline and flushes at once. Returns false for null
     * content, when storage is not mounted or when opening fails; a failed write is only printed
     * and still returns true.
     */
    public static boolean writeLogFile(String TAG, String content) {

        if (content == null) {
            return false;
        }
        // This debug line is printed before any storage check, so it appears even when nothing is
        // written.
        LogUtil.d(TAG, "writeLogFile:" + content);
        // Opening happens once per writer lifetime; later calls go straight to appending.
        if (bufferedWriter == null && isSDMounted()) {
            try {
                String path = mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + "zalog.txt";
                File file = new File(path);
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                if (!file.exists()) {
                    LogUtil.i("ZALog", "!file.exists");
                    return false;
                } else {
                    LogUtil.v("ZALog", "file exists");
                }
            } catch (IOException e) {
                e.printStackTrace();
                bufferedWriter = null;
                return false;
            }
        }
        // no writer when external storage is not mounted
        if (bufferedWriter == null) {
            return false;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(content);
        builder.append("\n");
        try {
            // Flushing after every line keeps the file current without calling endWriter, at the
            // cost of one disk write per call.
            bufferedWriter.append(builder);
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens a new reader on each call and also stores it in the public bufferedReader field.
     * Returns null when storage is not mounted, the file is absent or opening fails.
     */
    public static BufferedReader getFileReader() {
        if (isSDMounted()) {
            try {
                // mkDir recreates the folder if it was removed before the file itself is checked.
                String path = mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + "zalog.txt";
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                return bufferedReader;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Flushes and closes the shared writer, then clears it, so the next writeLogFile opens a
     * fresh, truncated file. A close failure is printed, and the field is cleared anyway.
     */
    public static void endWriter() {
        if (bufferedWriter != null) {
            try {
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedWriter = null;
        }
    }

    /**
     * The mount state is not checked first. If mkDir returns null, the resulting exception is
     * caught and the method returns false. It also returns false when the file is absent or delete
     * fails.
     */
    public static boolean deleteFile() {
        try {
            String path = mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + "zalog.txt";
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
