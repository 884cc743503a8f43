/*
 * Keeps an in-memory, size-capped history of HTTP request entries for development builds and
 * pushes snapshots of it to registered listeners. Entries come in through addEntry, which drops
 * them in the PRD environment, while disabled, or when a present field is an empty string. Each
 * accepted entry restarts a one-second timer on the main looper, so a burst of additions produces
 * a single notification. Listeners always receive a fresh copy of the list, taken under the
 * object's lock.
 */
package com.obvono.ui.develop

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import java.util.LinkedList
import java.util.UUID

class DevelopHttpLog {

    /**
     * Master switch, off by default: while false, addEntry accepts nothing and log writes nothing
     * to logcat.
     */
    var enabled = false
    private val maxSize = 100
    private val entries = LinkedList<LogEntry>()
    private val ids = LinkedList<String>()
    private val listeners = mutableListOf<LogListener>()
    /**
     * Bound to the main looper, so debounced notifications reach listeners on the UI thread
     * whichever thread called addEntry.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        val instance: DevelopHttpLog by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DevelopHttpLog() }
    }

    /**
     * 添加
     */
    @Synchronized
    fun addEntry(entry: LogEntry?) {
        if (RuntimeManager.environment.env == Environment.PRD) {
            return
        }
        if (!enabled) {
            return
        }
        // A null field passes but an empty string rejects the entry, e.g. requestParams == "" is
        // dropped while requestParams == null is kept.
        if (entry == null || (null != entry.requestParams && entry.requestParams!!.isEmpty())) {
            log("params isNullOrEmpty")
            return
        }
        if (null != entry.requestHeaders && entry.requestHeaders!!.isEmpty()) {
            log("params isNullOrEmpty")
            return
        }
        if (null != entry.response && entry.response!!.isEmpty()) {
            log("params isNullOrEmpty")
            return
        }
        log("biz:${entry.biz}\n,id=${entry.id}\n,url=${entry.url}\n,rsp=${entry.response}")
        // When 100 are held, this drops the oldest element of both lists. entries and ids stay the
        // same length.
        trimOldest()
        entries.add(entry)
        ids.add(UUID.randomUUID().toString())
        // Debounce: cancelling the pending task before re-posting means entries added 200 ms apart
        // notify once, 1000 ms after the last one.
        handler.removeCallbacks(notifyTask)
        handler.postDelayed(notifyTask, 1000)
        log("log size ===> ${entries.size}")
    }

    private val notifyTask = Runnable {
        notifyListeners()
    }

    @Synchronized
    private fun trimOldest() {
        // Checked before the add, so with 100 held the oldest goes and the size stays at 100.
        if (entries.size >= maxSize) {
            entries.removeFirst()
            ids.removeFirst()
        }
    }

    /**
     * 清除
     */
    @Synchronized
    fun clear() {
        entries.clear()
        ids.clear()
        // Unlike addEntry, this notifies at once on the calling thread rather than through the
        // handler.
        notifyListeners()
    }

    private fun log(msg: String) {
        if (enabled) {
            Log.i("DevelopHttpLog", msg)
        }
    }

    private fun notifyListeners() {
        if (listeners.isEmpty()) {
            return
        }
        val copy = ArrayList<LogEntry>()
        // Copying under the same lock as addEntry lets listeners iterate without racing further
        // additions.
        synchronized(this) { copy.addAll(entries) }
        listeners.forEach { it.onLogsChanged(copy) }
    }

    fun addListener(callback: LogListener) {
        listeners.add(callback)

        val copy = ArrayList<LogEntry>()
        synchronized(this) { copy.addAll(entries) }
        // A new listener gets the current contents right away instead of waiting for the next
        // addition.
        callback.onLogsChanged(copy)
    }

    fun removeListener(callback: LogListener) {
        listeners.remove(callback)
    }

    abstract class LogListener {
        abstract fun onLogsChanged(list: ArrayList<LogEntry>)
    }

    class LogEntry {
        var biz: String? = null
        var method: String? = null
        var id: String? = null
        var requestParams: String? = null
        var url: String? = null
        var requestHeaders: String? = null
        var response: String? = null
        /**
         * Stamped when the entry is constructed, not when it is accepted by addEntry.
         */
        val time = DateUtils.formatDate(DateUtils.now(), DateFormatType.YYYY_MM_DD_HH_MM_SS_DOT)
    }

}
