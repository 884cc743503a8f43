/*
 * Downloads a new APK with OkHttp, checks its MD5 and hands it to the installer, reporting each
 * stage to a callback. init stores the application and makes this object the AppUpdateManager
 * listener, so a callback passed to onUpgradeResult becomes the one notifyState posts to.
 * startDownload streams the body through save on OkHttp's thread, and install runs only after save
 * returns true. A failed or mismatching download is deleted before the failure state is sent.
 * States are posted to the main looper in the order they occur.
 */
package com.jalvilin.upgrade

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.jalvilin.upgrade.impl.AppUpdateManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

/**
 * Checks the version on demand and downloads the new APK into the app's files as upgrade.apk. The
 * file is kept, and handed to the installer, only when its md5 matches the one the server gave (any
 * file when none is given).
 * States go to the callback on the main thread, as UpgradeCallback describes.
 */
class UpgradeManager private constructor() : AppUpdateManager.OnUpgradeListener {

    /**
     * Null until init; while it is null, startDownload reports failure at once.
     */
    private var context: Context? = null
    /**
     * Read when each posted state runs, not when it is posted, so replacing it mid-download
     * redirects states still waiting in the queue.
     */
    private var callback: UpgradeCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()

    fun init(app: Application) {
        context = app
        AppUpdateManager.getInstance().listener = this
    }

    fun checkUpgrade(activity: Activity) {
        UpgradeClient.getInstance().check(activity)
    }

    fun setCallback(callback: UpgradeCallback?) {
        this.callback = callback
    }

    override fun onUpgradeResult(callback: UpgradeCallback) {
        setCallback(callback)
    }

    fun startDownload(url: String?, md5: String?) {
        val app = context
        // A null or unparsable url gives a null request, which ends in the failed state without
        // any network call.
        val request = url?.let { HttpUrl.parse(it) }?.let { Request.Builder().url(it).build() }
        if (app == null || request == null) {
            notifyState(STATE_FAILED, 0)
            return
        }
        // Uses the app's external files directory, or internal storage when that is unavailable.
        // The name is fixed, so each download overwrites the previous file.
        val file = File(app.getExternalFilesDir(null) ?: app.filesDir, APK_NAME)
        notifyState(STATE_STARTED, 0)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                notifyState(STATE_FAILED, 0)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response whether save returns or throws, and save's result alone
                // decides between install and delete.
                if (response.use { save(it, file, md5) }) {
                    notifyState(STATE_FINISHED, 100)
                    install(app, file)
                } else {
                    file.delete()
                    notifyState(STATE_FAILED, 0)
                }
            }
        })
    }

    private fun save(response: Response, file: File, md5: String?): Boolean {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            return false
        }
        // The digest is fed exactly the bytes written to the file, so it covers the saved package.
        val digest = MessageDigest.getInstance("MD5")
        val total = body.contentLength()
        var read = 0L
        var percent = 0
        try {
            body.byteStream().use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    var n = input.read(buffer)
                    while (n != -1) {
                        output.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        read += n
                        // Progress is posted only when the whole percent changes. For a
                        // 2,000,000-byte body, the first 8,192-byte read gives 0 and posts
                        // nothing, and 1 is posted once at least 20,000 bytes are in. An unknown
                        // length (contentLength -1) sends no progress at all.
                        if (total > 0 && (read * 100 / total).toInt() != percent) {
                            percent = (read * 100 / total).toInt()
                            notifyState(STATE_PROGRESS, percent)
                        }
                        n = input.read(buffer)
                    }
                }
            }
        } catch (e: IOException) {
            // A stream error mid-download returns false, so the caller deletes the partial file.
            return false
        }
        // Each byte becomes two lowercase hex digits, for example 0x0a gives "0a". The comparison
        // ignores case, so an uppercase server value still matches.
        val hex = digest.digest().joinToString("") { "%02x".format(it) }
        return md5.isNullOrEmpty() || hex.equals(md5, ignoreCase = true)
    }

    /**
     * Hands the verified package to the system installer through the app's file provider
     * (authority: the package name + ".fileprovider").
     */
    private fun install(app: Context, file: File) {
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
        // The activity is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The read grant lets the installer open the content URI.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mainHandler.post { app.startActivity(intent) }
    }

    private fun notifyState(state: Int, progress: Int) {
        // Posting keeps every callback on the main thread, although save and the OkHttp callbacks
        // call this from a worker thread.
        mainHandler.post { callback?.onStateChanged(state, progress) }
    }

    companion object {
        private const val APK_NAME = "upgrade.apk"
        /**
         * These codes are the states that UpgradeCallback receives.
         */
        private const val STATE_STARTED = 0
        private const val STATE_PROGRESS = 1
        private const val STATE_FINISHED = 2
        private const val STATE_FAILED = 3
        private val instance = UpgradeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
