/*
 * A settings-list row built from an inflated layout. It has an optional left icon, a title, a
 * description, a replaceable right-hand view, an arrow and top and bottom divider lines. The
 * constructor inflates the children and resets them, then applies each XML attribute through the
 * same public setters callers use later. The two align flags record whether each divider should
 * start under the title. Because the flags are read again whenever the title margin changes, the
 * divider alignment is correct whichever attribute comes first.
 */
package com.obvono.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.obvono.ui.R;

/**
 * 仿iOS设置列表样式的样式
 */

public class ZAItemIntroBar extends RelativeLayout {

    /**
     * Used only when an attribute exists but getColor cannot resolve it, since the loop reads
     * present attributes only.
     */
    private static final int DEFAULT_TITLE_COLOR = Color.parseColor("#333333");
    private static final int DEFAULT_DESC_COLOR = Color.parseColor("#999999");

    private TextView titleView;
    private TextView describedView;
    private View topLine;
    private View bottomLine;
    private View arrowView;
    private ImageView leftIcon;
    private ViewGroup rightContainer;
    private RelativeLayout rightBase;
    private Context context;

    /**
     * When true, the matching divider copies the title's left margin; see alignTopLine.
     */
    private boolean topLineAlignTitle = false;
    private boolean bottomLineAlignTitle = false;

    public ZAItemIntroBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The context field must be set before this call, because initViews inflates with it.
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attributeSet){
        // Child views are inflated first, so the setters work on a bar built without attrs.
        initViews();
        if (attributeSet == null){
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.ZAItemIntroBar);
        // Only attributes actually written in XML are visited, so absent ones keep the values set
        // by initViews.
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++){
            int index = array.getIndex(i);
            if (index == R.styleable.ZAItemIntroBar_intro_title){
                setIntroTitle(array.getString(R.styleable.ZAItemIntroBar_intro_title));
            }
            if (index == R.styleable.ZAItemIntroBar_intro_title_color){
                setIntroTitleColor(array.getColor(R.styleable.ZAItemIntroBar_intro_title_color, DEFAULT_TITLE_COLOR));
            }
            if (index == R.styleable.ZAItemIntroBar_intro_title_size){
                // The -1 default together with the > 0 check means a size of zero or less is
                // ignored.
                float size = array.getDimension(R.styleable.ZAItemIntroBar_intro_title_size, -1);
                if(size > 0){
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
            if (index == R.styleable.ZAItemIntroBar_intro_title_margin_left){
                float margin = array.getDimension(R.styleable.ZAItemIntroBar_intro_title_margin_left, -1);
                if(margin > 0){
                    // Each margin attribute casts the pixel dimension to int and changes the
                    // margin only when the params are MarginLayoutParams.
                    MarginLayoutParams params = titleView.getLayoutParams() instanceof MarginLayoutParams
                            ? (MarginLayoutParams) titleView.getLayoutParams() : null;
                    if(params != null){
                        params.leftMargin = (int) margin;
                        titleView.requestLayout();
                        // The dividers copy the title margin, so they are re-aligned after it
                        // changes; both align calls return early unless their flag is set.
                        alignTopLine();
                        alignBottomLine();
                    }
                }
            }
            if (index == R.styleable.ZAItemIntroBar_intro_described){
                setIntroDescribed(array.getString(R.styleable.ZAItemIntroBar_intro_described));
            }
            if (index == R.styleable.ZAItemIntroBar_intro_described_color){
                setIntroDescribedColor(array.getColor(R.styleable.ZAItemIntroBar_intro_described_color, DEFAULT_DESC_COLOR));
            }
            if (index == R.styleable.ZAItemIntroBar_intro_described_size){
                float size = array.getDimension(R.styleable.ZAItemIntroBar_intro_described_size, -1);
                if(size > 0){
                    describedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
            if (index == R.styleable.ZAItemIntroBar_intro_described_margin_right){
                float margin = array.getDimension(R.styleable.ZAItemIntroBar_intro_described_margin_right, -1);
                if(margin > 0){
                    MarginLayoutParams params = describedView.getLayoutParams() instanceof MarginLayoutParams
                            ? (MarginLayoutParams) describedView.getLayoutParams() : null;
                    if(params != null){
                        params.rightMargin = (int) margin;
                        describedView.requestLayout();
                    }
                }
            }
            if (index == R.styleable.ZAItemIntroBar_intro_right_text){
                String text = array.getString(R.styleable.ZAItemIntroBar_intro_right_text);
                // An empty string leaves the right container empty and hidden as initViews left
                // it.
                if(!TextUtils.isEmpty(text)){
                    setRightText(text);
                }
            }
            if (index == R.styleable.ZAItemIntroBar_intro_right_text_margin_right){
                float margin = array.getDimension(R.styleable.ZAItemIntroBar_intro_right_text_margin_right, -1);
                if(margin > 0){
                    MarginLayoutParams params = rightContainer.getLayoutParams() instanceof MarginLayoutParams
                            ? (MarginLayoutParams) rightContainer.getLayoutParams() : null;
                    if(params != null){
                        params.rightMargin = (int) margin;
                        rightContainer.requestLayout();
                    }
                }
            }
            if(index == R.styleable.ZAItemIntroBar_show_top_diver){
                setTopLineVisible(array.getBoolean(R.styleable.ZAItemIntroBar_show_top_diver, false));
            }
            if(index == R.styleable.ZAItemIntroBar_top_diver_align_title){
                // The flag is stored before alignTopLine runs, because that method reads it.
                topLineAlignTitle = array.getBoolean(R.styleable.ZAItemIntroBar_top_diver_align_title, false);
                alignTopLine();
            }
            if(index == R.styleable.ZAItemIntroBar_show_bottom_diver){
                setBottomLineVisible(array.getBoolean(R.styleable.ZAItemIntroBar_show_bottom_diver, false));
            }
            if(index == R.styleable.ZAItemIntroBar_bottom_diver_align_title){
                bottomLineAlignTitle = array.getBoolean(R.styleable.ZAItemIntroBar_bottom_diver_align_title, false);
                alignBottomLine();
            }
            if (index == R.styleable.ZAItemIntroBar_arrow){
                // Without a valid reference, the default arrow drawable is used.
                setArrowResource(array.getResourceId(R.styleable.ZAItemIntroBar_arrow, R.drawable.icon_arrow));
            }
            if (index == R.styleable.ZAItemIntroBar_show_arrow){
                setArrowVisible(array.getBoolean(R.styleable.ZAItemIntroBar_show_arrow, true));
            }
            if (index == R.styleable.ZAItemIntroBar_arrow_margin_right){
                float margin = array.getDimension(R.styleable.ZAItemIntroBar_arrow_margin_right, -1);
                if(margin > 0){
                    // This margin is applied to the right-base group that holds the arrow, not to
                    // the arrow view itself.
                    MarginLayoutParams params = rightBase.getLayoutParams() instanceof MarginLayoutParams
                            ? (MarginLayoutParams) rightBase.getLayoutParams() : null;
                    if(params != null){
                        params.rightMargin = (int) margin;
                        arrowView.requestLayout();
                    }
                }
            }
            if(index == R.styleable.ZAItemIntroBar_intro_left_icon){
                int resId = array.getResourceId(R.styleable.ZAItemIntroBar_intro_left_icon, -1);
                // -1 means no icon was given; setLeftIcon would hide the icon for that value too.
                if(resId != -1){
                    setLeftIcon(resId);
                }
            }
            if(index == R.styleable.ZAItemIntroBar_intro_left_icon_marin_left){
                float margin = array.getDimension(R.styleable.ZAItemIntroBar_intro_left_icon_marin_left, -1);
                if(margin > 0){
                    MarginLayoutParams params = leftIcon.getLayoutParams() instanceof MarginLayoutParams
                            ? (MarginLayoutParams) leftIcon.getLayoutParams() : null;
                    if(params != null){
                        params.leftMargin = (int) margin;
                        leftIcon.requestLayout();
                    }
                }
            }
        }
        // The typed array is recycled only after every attribute has been read.
        array.recycle();
    }

    private void initViews()
    {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.ui_widget_intro_bar_layout, this);
        titleView = findViewById(R.id.intro_title);
        describedView = findViewById(R.id.intro_described);
        topLine = findViewById(R.id.top_line);
        bottomLine = findViewById(R.id.bottom_line);
        arrowView = findViewById(R.id.icon_right_arrow);
        leftIcon = findViewById(R.id.img_icon);
        rightContainer = findViewById(R.id.right_view);
        rightBase = findViewById(R.id.right_base);
        // Default state: standard arrow, no left icon and an empty right container.
        setArrowResource(R.drawable.icon_arrow);
        setShowIcon(false);
        rightContainer.removeAllViews();
    }

    /**
     * 是否对齐
     */
    private void alignTopLine(){
        if(!topLineAlignTitle){
            return;
        }
        ((RelativeLayout.LayoutParams) topLine.getLayoutParams()).addRule(RelativeLayout.ALIGN_LEFT, R.id.intro_left);
        int leftMargin = ((MarginLayoutParams) titleView.getLayoutParams()).leftMargin;
        ((MarginLayoutParams) topLine.getLayoutParams()).leftMargin = leftMargin;
        topLine.requestLayout();
    }

    /**
     * 是否对齐
     */
    private void alignBottomLine(){
        if(!bottomLineAlignTitle){
            return;
        }
        ((RelativeLayout.LayoutParams) bottomLine.getLayoutParams()).addRule(RelativeLayout.ALIGN_LEFT, R.id.intro_left);
        int leftMargin = ((MarginLayoutParams) titleView.getLayoutParams()).leftMargin;
        ((MarginLayoutParams) bottomLine.getLayoutParams()).leftMargin = leftMargin;
        bottomLine.requestLayout();
    }

    /**
     * 设置左侧图标
     */
    public void setLeftIcon(@DrawableRes int resId){
        // -1 hides the icon instead of loading an image.
        if(resId != -1){
            leftIcon.setImageResource(resId);
            leftIcon.setVisibility(VISIBLE);
        }else{
            leftIcon.setVisibility(GONE);
        }
    }

    /**
     * 是否显示左侧图标
     */
    public void setShowIcon(boolean show){
        leftIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIntroTitle(String title)
    {
        titleView.setText(title);
    }

    public void setIntroTitleColor(@ColorInt int color)
    {
        titleView.setTextColor(color);
    }

    public void setIntroDescribed(String described)
    {
        describedView.setText(described);
        // An empty or null description hides the view so it takes no space.
        describedView.setVisibility(TextUtils.isEmpty(described) ? View.GONE : View.VISIBLE);
    }

    public void setIntroDescribedColor(@ColorInt int color)
    {
        describedView.setTextColor(color);
    }

    public void setTopLineVisible(boolean visible)
    {
        topLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomLineVisible(boolean visible)
    {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowResource(@DrawableRes int resId)
    {
        arrowView.setBackgroundResource(resId);
    }

    public void setArrowVisible(boolean visible)
    {
        arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Always clears the container first, so at most one right view is shown; null hides the
     * container.
     */
    public void setRightView(View view){
        rightContainer.removeAllViews();
        if(view != null){
            rightContainer.addView(view);
            rightContainer.setVisibility(VISIBLE);
        }else{
            rightContainer.setVisibility(GONE);
        }
    }

    public void setRightText(CharSequence text){
        // Default style: 17sp grey text.
        addRightTextWithColor(text, 17, Color.parseColor("#808080"));
    }

    public void addRightText(CharSequence text, int size){
        addRightTextWithColor(text, size, Color.parseColor("#808080"));
    }

    /**
     * Despite the "add" name, each call replaces whatever right view was there before.
     */
    public void addRightTextWithColor(CharSequence text, int size, int color){
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(color);
        textView.setText(text);
        // The size is read as sp.
        textView.setTextSize(size);
        setRightView(textView);
    }

}
