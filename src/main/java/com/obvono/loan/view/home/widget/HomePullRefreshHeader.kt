/*
 * Provides the home screen's pull-to-refresh header, which inflates its own layout and shows a
 * static drawable at rest and an animated gif while refreshing. The refresh layout calls
 * onStateChanged, which loads the gif when refreshing starts or is released, and onFinish, which
 * restores the static drawable and stops the animatable captured at construction. Child views are
 * looked up through findViewCached, which stores findViewById results by id.
 */
package com.obvono.loan.view.home.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.obvono.loan.R
import com.obvono.ui.image.ImageLoader
import com.obvono.ui.widget.ZAImageView
import java.util.HashMap

class HomePullRefreshHeader(
    context: Context,
    attrs: AttributeSet?
) : ClassicsAbstract<HomePullRefreshHeader>(context, attrs, 0), RefreshHeader {

    private var viewCache: HashMap<Int, View?>? = null

    private var progressAnimatable: Animatable? = null

    init {
        View.inflate(context, R.layout.home_pull_refresh_layout, this)
        // These fresh ImageViews fill the base class's arrow and progress fields, and this code
        // never adds them to the view tree.
        mArrowView = ImageView(context)
        mProgressView = ImageView(context)

        // The animatable is read once, before the static drawable is set, and may be null, in
        // which case onFinish's stop call is skipped.
        progressAnimatable = (findViewCached(R.id.srl_classics_progress) as ZAImageView).controller?.animatable
        (findViewCached(R.id.srl_classics_progress) as ZAImageView).setImageResource(R.drawable.def_pull_refresh)
    }

    /**
     * Resets the image before delegating and returns whatever the base onFinish returns.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        (findViewCached(R.id.srl_classics_progress) as ZAImageView).setImageResource(R.drawable.def_pull_refresh)
        progressAnimatable?.stop()
        return super.onFinish(layout, success)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Refreshing and RefreshReleased load the same gif, and any other state leaves the current
        // image in place.
        when (newState) {
            RefreshState.Refreshing -> {

                ImageLoader.loadResImage(R.drawable.gif_pull_refresh,
                    findViewCached(R.id.srl_classics_progress) as ZAImageView)
            }
            RefreshState.RefreshReleased -> {
                ImageLoader.loadResImage(R.drawable.gif_pull_refresh,
                    findViewCached(R.id.srl_classics_progress) as ZAImageView)
            }
            else -> {}
        }
    }


    override fun setAccentColor(@ColorInt accentColor: Int): HomePullRefreshHeader {
        return super.setAccentColor(accentColor)
    }

    /**
     * Looks up a child view by id, caching the result.
     */
    fun findViewCached(id: Int): View? {
        // The map is created lazily on the first lookup.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        // A null result is stored but still reads back as null, so a missing id is looked up again
        // on the next call.
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

}
