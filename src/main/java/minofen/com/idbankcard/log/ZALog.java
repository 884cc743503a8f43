/*
 * Wraps LogUtil with a second debug gate and keeps a single text log, zalog.txt, in a za/log
 * folder on external storage. The logging methods forward tag and message to LogUtil only when
 * Constant.IS_DEBUG is true, and LogUtil checks its own switch again, so both must be on for
 * anything to appear. The file methods share one static writer: writeLogFile opens it lazily,
 * endWriter flushes, closes and clears it, getFileReader opens a reader on the same file, and
 * deleteFile removes the file. The folder is resolved once, when the class loads.
 */
package minofen.com.idbankcard.log;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import minofen.com.idbankcard.Constant;

/**
 * 简单封装打印类，方便管理
 */
public class ZALog {

    /**
     * Default tag for the methods that take only a message, and for the file methods' own
     * diagnostic lines.
     */
    private static final String TAG = "ZALog";

    private static final String SPLIT = " : ";

    /**
     * Set once at class load by getLogFolder. Each file method builds its zalog.txt path from this
     * folder.
     */
    private static File LOG_FILE_DIR = getLogFolder();
    /**
     * Shared writer for zalog.txt. Null means no file is open, and writeLogFile opens a new one on
     * its next call.
     */
    private static BufferedWriter bufferedWriter;
    /**
     * Holds the reader most recently returned by getFileReader; each call replaces it.
     */
    public static BufferedReader bufferedReader;

    /**
     * Logs under the default tag at error level. The try/catch keeps any exception from the log
     * call out of the caller.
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

    public static void error(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.e(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only prints the stack trace, and only in debug builds; nothing goes through LogUtil.
     */
    public static void error(Exception e) {
        if (Constant.IS_DEBUG)
            e.printStackTrace();
    }

    public static void error(String contentLog, Exception e) {
        if (Constant.IS_DEBUG)
            e.printStackTrace();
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

    /**
     * Reports the build flag only. LogUtil's own switch, which setOpen can change, may still
     * suppress output.
     */
    public static boolean isDebugEnabled() {
        return Constant.IS_DEBUG;
    }


    /**
     * Turns the int into its decimal string before logging, so 42 is logged as "42".
     */
    public static void v(String TAG, int o) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.v(TAG, String.valueOf(o));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void v(String TAG, String o) {
        if (Constant.IS_DEBUG) {
            try {
                LogUtil.v(TAG, o);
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
     * Resolves za/log under the external storage root and creates it when absent. It returns the
     * File whether or not the folder could be created, and it does not check that storage is
     * mounted.
     */
    private static File getLogFolder() {
        File file = new File(Environment.getExternalStorageDirectory(), "./za/log");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static boolean isSDMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the folder, creating it when missing. Returns null when external storage is not
     * mounted or an exception occurs.
     */
    private static File mkDir(String dirPath) {
        if (isSDMounted()) {
            try {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Writes one line of content to zalog.txt and returns whether a writer was available. Null
     * content returns false before anything else happens. On the first call, or after endWriter, a
     * new FileWriter is opened without append mode, so an existing file is emptied and writing
     * starts over.
     */
    public static boolean writeLogFile(String tag, String content) {

        if (content == null) return false;

        LogUtil.d(tag, "writeLogFile:" + content);

        // The writer is opened only once; later calls reuse it until endWriter clears it.
        if (bufferedWriter == null && isSDMounted()) {
            try {
                File dir = mkDir(LOG_FILE_DIR.getAbsolutePath());
                File file = new File(dir.getPath() + File.separator + "zalog.txt");
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                if (!file.exists()) {
                    LogUtil.i(TAG, "!file.exists");
                    return false;
                } else {
                    LogUtil.v(TAG, "file exists");
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Reset so that the next call tries to open the file again.
                bufferedWriter = null;
                return false;
            }
        }

        // no writer when external storage is not mounted
        if (bufferedWriter == null) return false;

        try {
            // Each call adds a newline and flushes at once, so lines reach the file even if
            // endWriter is never called. An IOException here is only printed, and the method still
            // returns true.
            bufferedWriter.append(content + "\n");
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Opens a fresh reader on zalog.txt and stores it in bufferedReader, replacing any earlier
     * one. Returns null when storage is not mounted, or the file is absent or cannot be opened.
     */
    public static BufferedReader getFileReader() {

        if (isSDMounted()) {
            try {
                File dir = mkDir(LOG_FILE_DIR.getAbsolutePath());
                File file = new File(dir.getPath() + File.separator + "zalog.txt");
                if (!file.exists()) {
                    return null;
                }
                bufferedReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file)));
                return bufferedReader;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Flushes and closes the shared writer, then clears it, so the next writeLogFile reopens the
     * file and empties it. Does nothing when no writer is open.
     */
    public static void endWriter() {
        if (null != bufferedWriter) {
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
     * Returns true only when zalog.txt existed and was deleted. When storage is not mounted, mkDir
     * returns null, reading its path throws, and the catch turns that into false.
     */
    public static boolean deleteFile() {

        try {
            File dir = mkDir(LOG_FILE_DIR.getAbsolutePath());
            File file = new File(dir.getPath() + File.separator + "zalog.txt");
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
