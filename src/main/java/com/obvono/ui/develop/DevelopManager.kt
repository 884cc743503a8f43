/*
 * Holds one lazily created, process-wide instance through which callers share string parameters,
 * register listeners, install a fragment factory and a result callback, and keep three optional
 * default URL strings. The instance is built on first access under a lock. After that, the map and
 * listener list are a plain HashMap and ArrayList with no locking of their own.
 */
package com.obvono.ui.develop

import androidx.fragment.app.Fragment

class DevelopManager private constructor() {

    companion object {
        val instance: DevelopManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DevelopManager() }
    }

    /**
     * 基本数据
     */
    val params: HashMap<String, String> = HashMap()

    /**
     * 监听器列表
     */
    private val listeners = ArrayList<Listener>()

    /**
     * 创建Fragment
     */
    private var fragmentCreator: FragmentCreator? = null

    /**
     * 结果回调
     */
    var callback: ResultCallback? = null

    /**
     * 默认数据
     */
    var defaultData: DefaultData? = null

    /**
     * 添加参数
     */
    fun putParam(name: String?, value: String?) {
        // A null or empty name or value is silently dropped, so this call cannot clear an entry.
        // Putting an existing name again overwrites its value.
        if (name.isNullOrEmpty() || value.isNullOrEmpty()) {
            return
        }
        params[name] = value
    }

    /**
     * 添加监听器
     */
    fun addListener(listener: Listener) {
        // Each listener is stored at most once, matched by equals, so a single removeListener call
        // undoes any number of adds.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 删除监听器
     */
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun setFragmentCreator(creator: FragmentCreator) {
        fragmentCreator = creator
    }

    fun getFragmentCreator(): FragmentCreator? {
        return fragmentCreator
    }

    /**
     * 事件监听器
     */
    interface Listener {
    }

    /**
     * Fragment创建器
     */
    interface FragmentCreator {
        fun createFragment(): Fragment?
    }

    /**
     * ResultCallback
     */
    interface ResultCallback {
        fun onResult(result: String)
    }

    /**
     * 默认数据
     */
    data class DefaultData(
        val defaultPrdUrl: String?,
        val defaultUatUrl: String?,
        val defaultTesUrl: String?,
    )
}
