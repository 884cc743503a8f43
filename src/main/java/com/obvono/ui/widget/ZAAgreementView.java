/*
 * A check icon and a description text that together show whether the user agrees. Attributes
 * supply the start state, text, size, colour and the two icon resources; clicking the icon toggles
 * the state and notifies the listener. setAgreementText builds the description from AgreementItem
 * pieces, each of which gets a clickable span. A piece with its own link listener reports its
 * text, and a clickable piece without one toggles the agreement like the icon does.
 */
package com.obvono.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvono.ui.R;

import java.util.List;

public class ZAAgreementView extends FrameLayout {

    public ImageView checkIcon;

    public TextView  descText;

    private OnAgreeChangeListener listener;

    private boolean agree;

    private Context context;

    /**
     * Both ids are -1 when the attribute is absent; setAgree then leaves the icon unchanged.
     */
    private Integer iconRes, selectIconRes;

    public ZAAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ZAAgreementView);

        boolean checked = typedArray.getBoolean(R.styleable.ZAAgreementView_checked, false);
        String desc = typedArray.getString(R.styleable.ZAAgreementView_desc);
        // 0 means "not set" and selects the 13sp default below.
        float textSize = typedArray.getDimension(R.styleable.ZAAgreementView_desc_size, 0);
        int textColor = typedArray.getColor(R.styleable.ZAAgreementView_desc_color, getResources().getColor(R.color.base_black));
        selectIconRes = typedArray.getResourceId(R.styleable.ZAAgreementView_select_icon, -1);
        iconRes = typedArray.getResourceId(R.styleable.ZAAgreementView_icon,-1);
        // Default WRAP_CONTENT becomes -2 after the int cast, so the icon keeps wrap-content
        // sizing.
        float iconSize = typedArray.getDimension(R.styleable.ZAAgreementView_icon_size, LayoutParams.WRAP_CONTENT);

        // Children must be inflated before the setters below, which all use checkIcon or descText.
        LayoutInflater.from(getContext()).inflate(R.layout.ui_widget_agreement,this);
        checkIcon = findViewById(R.id.iv_agree);
        descText = findViewById(R.id.tv_agree_desc);

        setAgree(checked);

        setText(desc);

        // 如果未设置字体大小，则配置默认值
        if(textSize > 0){
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }else{
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        descText.setTextColor(textColor);

        setIconSize((int) iconSize, (int) iconSize);

        checkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so the listener receives the new
                // value.
                setAgree(!agree);
                if(listener!=null)
                    listener.onAgreeChanged(agree);
            }
        });
    }

    public void setText(String desc) {
        descText.setText(desc);
    }

    public boolean isAgree() {
        return agree;
    }

    public void setListener(OnAgreeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The flag always changes, but the image changes only for a positive resource id.
     */
    public void setAgree(boolean agree) {
        this.agree = agree;
        Integer resId = agree ? selectIconRes : iconRes;
        if(resId!=null && resId > 0) {
            checkIcon.setImageResource(resId);
            checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void setTextSize(int size){
        // The single-argument setTextSize reads the size as sp.
        descText.setTextSize(size);
    }

    public void setIconSize(int width, int height) {
        // Works only once layout params exist, which inflating into this layout provides.
        checkIcon.getLayoutParams().width = width;
        checkIcon.getLayoutParams().height = height;
        checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setAgreementText(List<AgreementItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for(AgreementItem item : items) {
            if (item != null) {
                buffer.append(item.text);
            }
        }
        String strWord = buffer.toString();
        SpannableString link = new SpannableString(strWord);
        int begin = 0, end;
        for(final AgreementItem item : items) {
            if (item == null) {
                continue;
            }
            end = begin + item.text.length();
            link.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A link listener takes precedence; otherwise the toggle needs both clickable
                    // and a listener set on the view.
                    if(item.listener!=null) {
                        item.listener.onLinkClick(item.text);
                    }else if(item.clickable && listener!=null) {
                        setAgree(!agree);
                        listener.onAgreeChanged(agree);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline and background so a piece looks like
                    // plain text unless coloured.
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setAntiAlias(true);
                    ds.setUnderlineText(false);
                }
            }, begin, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            // Plain pieces keep the view's text colour; link pieces are coloured even when their
            // colour is the default.
            if(item.listener != null || !item.isDefaultColor()){
                link.setSpan(new ForegroundColorSpan(item.color), begin, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            begin = end;
        }
        //设置文字内容
        descText.setText(link);
        // Without a transparent highlight, a tapped span stays highlighted.
        descText.setHighlightColor(Color.TRANSPARENT);
        //设置点击后的颜色为透明，否则会一直出现高亮
        //开始响应点击事件
        descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnLinkClickListener {
        void onLinkClick(String text);
    }

    public static class AgreementItem {

        /**
         * Any colour equal to this one counts as default, even when set explicitly.
         */
        public static final int DEFAULT_COLOR = Color.parseColor("#000000");

        public boolean clickable = true;

        public int color = DEFAULT_COLOR;

        public String text;

        public OnLinkClickListener listener;

        public AgreementItem(String text, OnLinkClickListener listener){
            this.text = text;
            this.listener = listener;
        }

        public AgreementItem setColor(int color){
            this.color = color;
            return this;
        }

        public boolean isDefaultColor(){
            return color == DEFAULT_COLOR;
        }
    }

    public interface OnAgreeChangeListener {
        void onAgreeChanged(boolean agree);
    }
}
