/*
 * Switches a FrameLayout between a loading indicator, its other children, an empty-data view and a
 * no-network view. The loading view is inflated once in the constructor and afterwards only shown
 * or hidden. Empty and no-network views are inflated fresh on each call, added on top with a tag
 * starting with "error", and later removed by tag prefix. Text, icon and retry settings are read
 * once from XML attributes. Clicks on the no-network view go to the ReLoadClickListener held by
 * the base class.
 */
package com.obvono.ui.widget.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvono.ui.R;
import com.obvono.ui.image.ImageLoader;
import com.obvono.ui.widget.ZAImageView;

/**
 * 加载状态布局：加载中、空数据、无网络
 */
public class LoadingLayout extends BaseLoadingLayout implements View.OnClickListener {

    /**
     * Both tags start with "error", so the default prefix clears empty and no-network views
     * together, while the prefix "error2" matches only the no-network view.
     */
    private static final String EMPTY_VIEW_TAG = "error1";
    private static final String NO_NETWORK_VIEW_TAG = "error2";

    private Context context;

    private LayoutInflater layoutInflater;

    //加载中的布局
    private View progressLayout;
    //加载中的根布局
    private View loadingView;
    //数据为空，或者错误
    private String emptyText;
    private int emptyIconRes;
    private String errorText;
    private int errorIconRes;
    //重试信息
    private boolean hasRetry = true;
    private String retryText;


    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        final TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout);
        emptyText = a.getString(R.styleable.LoadingLayout_emptyText);
        // -1 marks an absent icon attribute; later code treats -1 as "keep the icon from the
        // layout file".
        emptyIconRes = a.getResourceId(R.styleable.LoadingLayout_emptySrc, -1);
        errorText = a.getString(R.styleable.LoadingLayout_errorText);
        retryText = a.getString(R.styleable.LoadingLayout_retryText);
        hasRetry = a.getBoolean(R.styleable.LoadingLayout_hasRetry, true);
        errorIconRes = a.getResourceId(R.styleable.LoadingLayout_errorSrc, -1);
        a.recycle();

        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //填充加载中的界面
        loadingView = layoutInflater.inflate(R.layout.ui_widget_loading_layout, null);
        progressLayout = loadingView.findViewById(R.id.progress_layout);
        ZAImageView view = loadingView.findViewById(R.id.iv_refresh_icon);
        ImageLoader.loadResImage(R.drawable.ui_page_loading, view);

        //测量控件的大小
        measure(0, 0);
        //添加到当前的容器
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflating with a null parent drops the root's layout params, so MATCH_PARENT params are
        // supplied here.
        addView(loadingView, layoutParams);
    }


    @Override
    public void showContent() {
        // Hides the loading view and removes every tagged view; children without such a tag, such
        // as content declared in XML, are left as they were.
        hideStatusViews();
        removeViewsByTag(null);
    }

    /**
     * 移除tag以指定前缀开头的view，前缀为空时移除所有错误view
     */
    private void removeViewsByTag(String tagPrefix) {
        // A null or empty prefix falls back to "error", which matches every tag this class sets.
        if (TextUtils.isEmpty(tagPrefix)) {
            tagPrefix = "error";
        }
        // Walks from the last child down so that removing a view does not shift indexes still to
        // be visited.
        for (int index = getChildCount() - 1; index >= 0; index--) {
            View view = getChildAt(index);
            if (view != null && view.getTag() != null && ((String) view.getTag()).startsWith(tagPrefix)) {
                removeView(view);
            }
        }
    }

    @Override
    public void showLoadFailed() {
        hideStatusViews();
        // Removes only the no-network view; an empty view added by showEmpty stays on screen.
        removeViewsByTag(NO_NETWORK_VIEW_TAG);
    }

    @Override
    public void showNoNetwork() {
        // Clearing first means repeated calls leave a single no-network view instead of stacking
        // copies.
        showContent();
        fillNoNetworkView();
    }

    private void hideStatusViews() {
        if ((this.progressLayout != null)) {
            this.progressLayout.setVisibility(GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    private void fillNoNetworkView() {
        View view = inflateTagged(R.layout.ui_widget_error_no_network_result, NO_NETWORK_VIEW_TAG);
        TextView textView = view.findViewById(R.id.tv_empty);
        ImageView ivNetwork = view.findViewById(R.id.iv_network);
        if (!TextUtils.isEmpty(errorText)) {
            textView.setText(errorText);
        }
        if (errorIconRes != -1) {
            ivNetwork.setImageResource(errorIconRes);
        }
        TextView btnRetry = view.findViewById(R.id.btn_retry);
        // Retry settings apply only when retryText is set; otherwise the button keeps the text and
        // visibility from the layout file, even when hasRetry is false.
        if (!TextUtils.isEmpty(retryText)) {
            btnRetry.setText(retryText);
            btnRetry.setVisibility(hasRetry ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 展示没有数据的界面
     */
    public void showEmpty(String emptyText) {
        // 0 tells showEmpty to keep the icon from the layout file.
        showEmpty(emptyText, 0);
    }

    /**
     * 显示空界面
     */
    public void showEmpty(String emptyText, int emptyResId) {
        showContent();
        View emptyResultView = inflateTagged(R.layout.ui_widget_error_no_data_layout, EMPTY_VIEW_TAG);
        final TextView emptyTextView = emptyResultView.findViewById(R.id.tv_tip_message);
        final ImageView imageView = emptyResultView.findViewById(R.id.iv_icon);
        if (!TextUtils.isEmpty(emptyText)) {
            emptyTextView.setText(emptyText);
        }
        // Here 0, not -1, means "no icon given", which is why reshowEmpty converts -1.
        if (emptyResId != 0) {
            imageView.setImageResource(emptyResId);
        }
    }

    /**
     * 重新显示空界面
     */
    public void reshowEmpty() {
        // Uses the XML attribute values; an absent icon (-1) becomes 0 so the layout's icon stays.
        showEmpty(emptyText, emptyIconRes == -1 ? 0 : emptyIconRes);
    }

    /**
     * 填充布局并作为带tag的view添加
     */
    private View inflateTagged(int resId, String tag) {
        View emptyResultView = layoutInflater.inflate(resId, null);
        return addTaggedView(emptyResultView, tag);
    }

    /**
     * 真正添加错误信息的地方
     */
    private View addTaggedView(View errorView, String tag) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(errorView, layoutParams);
        errorView.bringToFront();
        //设置tag文字
        errorView.setTag(tag);
        // Every tagged view takes clicks, which stops them reaching views below; only NO_NETWORK_VIEW_TAG
        // triggers a reload.
        errorView.setOnClickListener(this);
        return errorView;
    }

    @Override
    public void showLoading() {
        //移除其他界面
        removeViewsByTag(null);
        //填充加载中的界面
        if (progressLayout != null) {
            progressLayout.setVisibility(VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            // bringToFront moves the loading view to the end of the child list, so the FrameLayout
            // draws it above all other children.
            loadingView.bringToFront();
        }
    }

    /**
     * 所有点击都在外面
     */
    @Override
    public void onClick(View view) {
        // Every tagged view routes clicks here, but only a click on the no-network view notifies
        // the listener.
        if (NO_NETWORK_VIEW_TAG.equals(view.getTag())) {
            if (reLoadClickListener != null) {
                reLoadClickListener.onReLoadClick();
            }
        }
    }
}
