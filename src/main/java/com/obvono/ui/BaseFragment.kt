/*
 * Base fragment that inflates its layout without attaching it, runs initViews once the view
 * exists, and forwards showMessage to the host activity when the host implements IViewControl. It
 * saves whether it was hidden and reapplies hide or show after recreation. It caches view lookups
 * until its view is destroyed.
 */
package com.obvono.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obvono.ui.utils.ZaxdLog

abstract class BaseFragment : Fragment(), IViewControl {
    private var viewControl: IViewControl? = null
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host does not implement IViewControl, the cast fails and the error is logged;
        // showMessage then does nothing.
        try {
            viewControl = activity as IViewControl
        } catch (e: Exception) {
            ZaxdLog.error(e.message!!)
        }
        // Restores the hidden flag written by onSaveInstanceState by committing a separate
        // transaction that hides or shows this fragment.
        savedInstanceState?.let {
            val isHidden = it.getBoolean(saveHiddenStateKey)
            val ft = this.fragmentManager?.beginTransaction()
            if (isHidden) {
                ft?.hide(this)
            } else {
                ft?.show(this)
            }
            ft?.commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(saveHiddenStateKey, isHidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(layoutId, container, false)
        if (container != null && container.context is Activity) {
            hostActivity = container.context as Activity
        }
        return rootView
    }

    override fun showMessage(message: String) {
        viewControl?.showMessage(message)
    }

    private var hostActivity: Activity? = null

    protected abstract val layoutId: Int

    protected abstract fun initViews()

    private val saveHiddenStateKey = "STATE_SAVE_IS_HIDDEN"

    // View缓存Map
    private var viewCache: HashMap<Int, View?>? = null

    // 清理缓存的方法
    open fun clearViewCache() {
        viewCache?.clear()
    }

    // 获取缓存View的方法
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before onCreateView or after onDestroyView there is no view, so this returns null
            // and caches nothing.
            val fragmentView = getView() ?: return null
            view = fragmentView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from the destroyed hierarchy from being returned after the
        // view is recreated.
        clearViewCache()
    }
}
