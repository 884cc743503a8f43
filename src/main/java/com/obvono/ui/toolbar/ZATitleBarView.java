/*
 * Builds a title bar whose children sit in an inner contentLayout: initAttributes reads the
 * ZATitleView attributes, and setupViews uses them to decide which left, title, right-1 and
 * right-2 views to create. contentLayout is titleHeight tall and pushed down by the status bar
 * height. Every child gets a generated id and this view as its click listener, and onClick routes
 * clicks by id. A left click goes back unless an OnTitleClickListener intercepts it, and a right
 * click reports a Position to that listener. Public setters later replace or create children,
 * anchor right button 2 to right button 1's id, and keep the bottom divider drawn on top.
 */
package com.obvono.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.gyf.immersionbar.ImmersionBar;
import com.obvono.ui.BaseActivity;
import com.obvono.ui.R;
import com.obvono.ui.utils.DisplayUtils;
import com.obvono.ui.utils.ViewUtils;

/**
 * Children are added to contentLayout rather than directly to this view, so the single status-bar
 * top margin on contentLayout offsets all of them at once.
 */
public class ZATitleBarView extends RelativeLayout implements View.OnClickListener {
    /**
     * setupViews casts this context to Activity to read the status bar height, so construction
     * needs an Activity context or it throws ClassCastException.
     */
    private Context context;

    private String titleText;
    private String rightText1;
    private String rightText2;
    private String leftText;

    /**
     * Resource ids read from attributes, with -1 when the attribute is absent; the create methods
     * treat -1 as "use the default". When attrs is null they stay 0, but then the show flags are
     * false too.
     */
    private int rightIcon1;
    private int rightIcon2;
    private int leftIcon;

    /**
     * Text appearance style ids, or -1 to keep the built-in TextStyle15_White applied first.
     */
    private int rightTextAppearance1;
    private int rightTextAppearance2;
    private int titleAppearance;

    /**
     * Created in the constructor before initAttributes, because setupViews and every create method
     * add their views to it.
     */
    private RelativeLayout contentLayout;
    private TextView titleView;
    /**
     * The view currently in each slot; onClick compares clicked ids against these fields, so any
     * code that swaps a slot's view must update the matching field.
     */
    private View leftView;
    private View right1View;
    private View right2View;
    private View bottomLine;

    private OnTitleClickListener titleClickListener;

    private boolean showRight1Button;
    private boolean showRight2Button;
    private boolean showLeftButton;
    private boolean showBottomLine = false;

    private int backgroundRes = R.color.transparent;

    int titleHeight = DisplayUtils.Companion.dpToPx(60);

    /**
     * Last style id given to setPopupTheme. It starts at 0, so popupContext stays null until a
     * nonzero id is set.
     */
    private int popupTheme;

    private Context popupContext;

    /**
     * Slot passed to OnTitleClickListener.onPositionClick. onClick only ever passes the two right
     * positions, since left clicks go to interceptLeftClick instead.
     */
    public enum Position {
        LEFT_POSTION, RIGHT_POSTION1, RIGHT_POSTION2
    }

    /**
     * Picks which create method showRight1 uses when right button 1 does not exist yet.
     */
    public enum ButtonType {
        icon, text
    }

    public String getLeftBtnText() {
        return leftText;
    }

    /**
     * Removes the current left view and builds a new text button. createLeftTextButton itself
     * assigns leftView and leftTextButton and sets the text, so this works even when
     * showLeftButton was false in XML.
     */
    public void setLeftBtnText(String leftText) {
        this.leftText = leftText;
        contentLayout.removeView(leftView);
        this.leftView = createLeftTextButton();
        this.leftTextButton.setText(leftText);
    }

    /**
     * The single constructor takes attrs, so the view comes from XML inflation or from a caller
     * passing attrs, as ZAToolBar does; contentLayout must exist before initAttributes runs.
     */
    public ZATitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        contentLayout = new RelativeLayout(context);
        initAttributes(context, attrs);
    }

    /**
     * With null attrs nothing is read: showLeftButton, both right flags and showBottomLine keep
     * their Java default of false, so setupViews creates only the title view.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZATitleView);
            titleText = ta.getString(R.styleable.ZATitleView_title_text);
            // The attribute defaults are the current field values, so an absent title_bg keeps
            // R.color.transparent and an absent height keeps 60dp.
            backgroundRes = ta.getResourceId(R.styleable.ZATitleView_title_bg, backgroundRes);
            titleHeight = ta.getDimensionPixelSize(R.styleable.ZATitleView_title_height, titleHeight);

            this.rightText1 = ta.getString(R.styleable.ZATitleView_title_btn_right_text);
            this.rightText2 = ta.getString(R.styleable.ZATitleView_title_btn_right_text_2);

            // The left button defaults to shown, while the right buttons and bottom line default
            // to hidden.
            this.showLeftButton = ta.getBoolean(R.styleable.ZATitleView_title_show_left_btn, true);
            this.leftText = ta.getString(R.styleable.ZATitleView_title_btn_left_text);

            this.showRight1Button = ta.getBoolean(R.styleable.ZATitleView_title_show_right_btn, false);
            this.showRight2Button = ta.getBoolean(R.styleable.ZATitleView_title_show_right_btn_2, false);
            this.showBottomLine = ta.getBoolean(R.styleable.ZATitleView_title_show_bottom_line, false);

            this.rightIcon1 = ta.getResourceId(R.styleable.ZATitleView_title_btn_right_icon, -1);
            this.rightIcon2 = ta.getResourceId(R.styleable.ZATitleView_title_btn_right_icon_2, -1);
            this.leftIcon = ta.getResourceId(R.styleable.ZATitleView_title_btn_left_icon, -1);

            this.rightTextAppearance1 = ta.getResourceId(R.styleable.ZATitleView_title_btn_right_text_appearance, -1);
            this.rightTextAppearance2 = ta.getResourceId(R.styleable.ZATitleView_title_btn_right_text_appearance_2, -1);
            this.titleAppearance = ta.getResourceId(R.styleable.ZATitleView_title_text_appearance, -1);

            // Passing 0 here does nothing in setPopupTheme, because popupTheme already starts at
            // 0.
            int popupThemeId = ta.getResourceId(R.styleable.ZATitleView_title_popupTheme, 0);
            setPopupTheme(popupThemeId);
            // Recycled only after every attribute is read; the TypedArray must not be used past
            // this point.
            ta.recycle();
        }
        setupViews();
    }

    private void setupViews() {
        setBackgroundResource(backgroundRes);

        // The content sits below the status bar
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                titleHeight);
        // For example, with a status bar 24px high, contentLayout starts 24px below this view's
        // top and is titleHeight pixels tall.
        layoutParams.setMargins(0, ImmersionBar.getStatusBarHeight((Activity) context), 0, 0);
        contentLayout.setLayoutParams(layoutParams);

        if (showLeftButton) {
            // A non-empty left text wins; otherwise an image button shows leftIcon, or
            // nav_btn_back when leftIcon is -1.
            if (!TextUtils.isEmpty(leftText)) {
                leftView = createLeftTextButton();
            } else {
                leftView = createLeftImageButton();
            }
        }
        // The title is added after the left view, so it draws above a left text button that is
        // wider than the title's 50dp left margin.
        titleView = createTitleView();

        if (showRight1Button) {
            // The icon is checked before the text, so with both attributes set, right button 1 is
            // an icon. With neither, right1View stays null even though showRight1Button is true.
            if (this.rightIcon1 != -1) {
                right1View = createRight1IconButton();
                right1View.setBackgroundResource(R.color.transparent);
            } else if (!TextUtils.isEmpty(rightText1)) {
                right1View = createRight1TextButton();
                right1View.setBackgroundResource(R.color.transparent);
            }
        }

        // Right button 2 is placed LEFT_OF right1View, so right button 1 is created first; without
        // one, right button 2 takes the right edge.
        if (showRight2Button) {
            if (this.rightIcon2 != -1) {
                right2View = createRight2IconButton();
                right2View.setBackgroundResource(R.color.transparent);
            } else if (!TextUtils.isEmpty(rightText2)) {
                right2View = createRight2TextButton();
            }
        }

        // The divider is added after every button, so it draws on top of them.
        if (showBottomLine) {
            addBottomLine();
        }
        // contentLayout is attached only after all its children exist.
        addView(contentLayout);
    }

    /**
     * Only one of these two is set, depending on which left variant was built. setLeftImageButton
     * uses leftImageButton, which createLeftImageButton alone assigns.
     */
    Button leftTextButton;
    ImageButton leftImageButton;

    /**
     * Builds a wrap-content button pinned to the left edge with 13dp side padding, adds it to
     * contentLayout and assigns leftView itself, so callers can ignore the return value.
     */
    private View createLeftTextButton() {
        leftTextButton = new Button(context);
        leftView = leftTextButton;
        leftTextButton.setText(leftText);
        leftTextButton.setBackgroundResource(R.color.transparent);
        leftTextButton.setTextAppearance(context, R.style.TextStyle15);
        leftTextButton.setId(ViewUtils.Companion.generateViewId());
        leftTextButton.setOnClickListener(this);
        leftTextButton.setPadding(DisplayUtils.Companion.dpToPx(13), 0, DisplayUtils.Companion.dpToPx(13), 0);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftTextButton.setLayoutParams(layoutParams);
        // The rules are added after setLayoutParams but go into the same params object, which is
        // read at layout time, so they still apply.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        contentLayout.addView(leftTextButton);

        return leftTextButton;
    }

    /**
     * The image button is fixed at 50dp wide, matching the title's 50dp left margin, so the title
     * does not cover it.
     */
    private View createLeftImageButton() {
        this.leftImageButton = new ImageButton(context);
        leftView = leftImageButton;

        leftImageButton.setBackgroundResource(R.color.transparent);
        leftImageButton.setId(ViewUtils.Companion.generateViewId());
        leftImageButton.setOnClickListener(this);

        if (leftIcon != -1) {
            leftImageButton.setImageResource(leftIcon);
        } else {
            leftImageButton.setImageResource(R.drawable.nav_btn_back);
        }

        LayoutParams layoutParams = new LayoutParams(
                DisplayUtils.Companion.dpToPx(50), LayoutParams.MATCH_PARENT);
        // 50dp width minus 15dp left and 25dp right padding leaves 10dp of content width for the
        // drawable.
        leftImageButton.setPadding(DisplayUtils.Companion.dpToPx(15), 0, DisplayUtils.Companion.dpToPx(25), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftImageButton.setLayoutParams(layoutParams);
        contentLayout.addView(leftImageButton);
        return leftImageButton;
    }

    /**
     * -1 is ignored. This needs the image variant of the left button, since leftImageButton is
     * only assigned by createLeftImageButton.
     */
    public void setLeftImageButton(int resId) {
        if (resId != -1) {
            leftImageButton.setImageResource(resId);
        }
    }

    /**
     * TextStyle15_White is always applied, then titleAppearance is applied on top, but only when
     * title text was given.
     */
    private TextView createTitleView() {
        TextView titleView = new TextView(context);
        titleView.setId(ViewUtils.Companion.generateViewId());
        titleView.setOnClickListener(this);
        titleView.setText(titleText);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextAppearance(context, R.style.TextStyle15_White);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 50dp on each side keeps the centred title clear of the 50dp left image button and leaves
        // matching room on the right.
        layoutParams.leftMargin = DisplayUtils.Companion.dpToPx(50);
        layoutParams.rightMargin = DisplayUtils.Companion.dpToPx(50);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleView.setLayoutParams(layoutParams);
        contentLayout.addView(titleView);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            if (titleAppearance != -1) {
                titleView.setTextAppearance(context, titleAppearance);
            }
        }
        return titleView;
    }

    /**
     * titleView is built during construction, so this can be called at any time after that and
     * overrides the appearance chosen in createTitleView.
     */
    public void setTitleTextAppearance(@StyleRes int resId) {
        titleView.setTextAppearance(context, resId);
    }

    /**
     * Pinned to the right edge and assigns this.right1View itself. When it is reached through
     * setRightBtnIcon, the image set from rightIcon1 is replaced right after.
     */
    private View createRight1IconButton() {
        ImageButton right1View = new ImageButton(context);
        this.right1View = right1View;
        right1View.setImageResource(R.drawable.nav_btn_back);
        right1View.setId(ViewUtils.Companion.generateViewId());
        right1View.setOnClickListener(this);
        right1View.setImageResource(rightIcon1);
        right1View.setBackgroundResource(R.color.transparent);
        right1View.setPadding(DisplayUtils.Companion.dpToPx(10), 0, DisplayUtils.Companion.dpToPx(13), 0);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        right1View.setLayoutParams(layoutParams);
        contentLayout.addView(right1View);
        return right1View;
    }

    /**
     * Gravity RIGHT keeps the text against the right edge. rightTextAppearance1 is applied after
     * TextStyle15_White, so it overrides it.
     */
    private View createRight1TextButton() {
        Button button = new Button(context);
        this.right1View = button;
        right1View.setId(ViewUtils.Companion.generateViewId());
        right1View.setOnClickListener(this);
        button.setText(rightText1);
        button.setBackgroundResource(R.color.transparent);

        button.setTextAppearance(context, R.style.TextStyle15_White);
        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        button.setPadding(DisplayUtils.Companion.dpToPx(10), 0, DisplayUtils.Companion.dpToPx(13), 0);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        button.setLayoutParams(layoutParams);
        contentLayout.addView(button);

        if (rightTextAppearance1 != -1) {
            button.setTextAppearance(context, rightTextAppearance1);
        }

        return button;
    }

    /**
     * The anchor is chosen once, here. If right button 1 is created later, this view does not move
     * next to it.
     */
    private View createRight2IconButton() {
        ImageButton right2View = new ImageButton(context);
        this.right2View = right2View;
        right2View.setId(ViewUtils.Companion.generateViewId());
        right2View.setOnClickListener(this);
        right2View.setImageResource(rightIcon2);
        right2View.setPadding(DisplayUtils.Companion.dpToPx(10), 0, DisplayUtils.Companion.dpToPx(13), 0);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Anchored to right1View's id, or to the right edge while there is no right button 1.
        if (right1View != null) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, right1View.getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        right2View.setLayoutParams(layoutParams);
        contentLayout.addView(right2View);
        return right2View;
    }

    /**
     * Uses the same anchoring as createRight2IconButton; rightTextAppearance2, if set, is applied
     * last and overrides TextStyle15_White.
     */
    private View createRight2TextButton() {
        Button button = new Button(context);
        this.right2View = button;
        right2View.setId(ViewUtils.Companion.generateViewId());
        right2View.setOnClickListener(this);
        button.setText(rightText2);
        button.setTextAppearance(context, R.style.TextStyle15_White);
        button.setGravity(Gravity.CENTER);
        button.setPadding(DisplayUtils.Companion.dpToPx(10), 0, DisplayUtils.Companion.dpToPx(13), 0);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (right1View != null) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, right1View.getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        button.setLayoutParams(layoutParams);
        contentLayout.addView(button);

        if (rightTextAppearance2 != -1) {
            button.setTextAppearance(context, rightTextAppearance2);
        }
        return button;
    }

    /**
     * The divider is 1 pixel high, not 1dp, because LayoutParams sizes are in pixels, and it is
     * pinned to contentLayout's bottom edge.
     */
    private void addBottomLine() {
        this.bottomLine = ViewUtils.Companion.createDivider(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomLine.setLayoutParams(layoutParams);
        contentLayout.addView(bottomLine);
    }

    /**
     * Swaps in a caller's view for the left slot. The old view is removed only if it is attached,
     * and the new one is treated by onClick as the back button.
     */
    public void setLeftCustomView(View leftView) {
        if (this.leftView != null && this.leftView.getParent() != null) {
            contentLayout.removeView(this.leftView);
        }
        // Overwrites any id, click listener and background the caller set on the view, because
        // onClick dispatches on this generated id.
        leftView.setId(ViewUtils.Companion.generateViewId());
        leftView.setOnClickListener(this);
        leftView.setBackgroundResource(R.color.transparent);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftView.setLayoutParams(layoutParams);
        leftView.setPadding(DisplayUtils.Companion.dpToPx(15), 0, DisplayUtils.Companion.dpToPx(25), 0);
        contentLayout.addView(leftView);
        // bringToFront moves the divider to the end of contentLayout's child order, so the newly
        // added view does not draw over it.
        if (bottomLine != null)
            bottomLine.bringToFront();
        // The field is updated last, after the old view has been removed through it.
        this.leftView = leftView;
    }

    /**
     * Pinned to the right edge like the built-in right button 1. The old view is removed only if
     * it is attached, and the new one gets a fresh id and this click listener.
     */
    public void setRight1CustomView(View customView) {
        if (right1View != null && right1View.getParent() != null) {
            contentLayout.removeView(right1View);
        }
        customView.setId(ViewUtils.Companion.generateViewId());
        customView.setOnClickListener(this);
        customView.setBackgroundResource(R.color.transparent);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        customView.setLayoutParams(layoutParams);
        contentLayout.addView(customView);
        if (bottomLine != null)
            bottomLine.bringToFront();
        this.right1View = customView;
    }

    /**
     * Throws a RuntimeException when no right button 1 exists, because the new view is placed
     * LEFT_OF right1View's id.
     */
    public void setRight2CustomView(View customView) {
        if (right1View == null) {
            throw new RuntimeException("请先设置最右侧视图再设置右侧第二个视图");
        }
        if (right2View != null && right2View.getParent() != null) {
            contentLayout.removeView(right2View);
        }
        customView.setId(ViewUtils.Companion.generateViewId());
        customView.setOnClickListener(this);
        customView.setBackgroundResource(R.color.transparent);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, right1View.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        customView.setLayoutParams(layoutParams);
        contentLayout.addView(customView);
        if (bottomLine != null)
            bottomLine.bringToFront();
        this.right2View = customView;
    }

    /**
     * Creates right button 1 on the first show; afterwards it only toggles between VISIBLE and
     * GONE. show=false with no button does nothing, and an existing button is never rebuilt as the
     * other ButtonType.
     */
    public void showRight1(boolean show, ButtonType buttonType) {
        if (right1View == null) {
            if (show) {
                if (buttonType == ButtonType.text) {
                    this.right1View = createRight1TextButton();
                } else if (buttonType == ButtonType.icon) {
                    this.right1View = createRight1IconButton();
                }
                this.right1View.setOnClickListener(this);
                if (bottomLine != null)
                    bottomLine.bringToFront();
            }
        } else {
            right1View.setVisibility(show ? VISIBLE : GONE);
        }

    }

    /**
     * Null or empty text hides the title with GONE instead of showing a blank line; non-empty text
     * makes it visible again.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            this.titleView.setVisibility(GONE);
        } else {
            this.titleView.setVisibility(VISIBLE);
            this.titleView.setText(title);
        }
    }

    /**
     * Resolves the string resource and applies the same empty-text rule as setTitle(String).
     */
    public void setTitle(int strId) {
        this.setTitle(getResources().getString(strId));
    }

    /**
     * Passing -1 keeps the button's current text appearance.
     */
    public void setRightBtnText(String text) {
        setRight1Text(text, -1);
    }

    /**
     * Ensures right button 1 exists, then updates it only if it is a Button. If an icon button was
     * created first, the text and appearance are not applied.
     */
    public void setRight1Text(String text, int textAppearance) {
        showRight1(true, ButtonType.text);
        if (this.right1View instanceof Button) {
            Button right1View = (Button) this.right1View;
            if (textAppearance != -1) {
                right1View.setTextAppearance(context, textAppearance);
            }
            right1View.setText(text);
        }
    }

    /**
     * Does not create the button; it acts only when right button 1 is already a text Button, and
     * -1 is ignored.
     */
    public void setRightBtnText1Appearance(int textAppearance) {
        if (this.right1View instanceof Button) {
            Button right1View = (Button) this.right1View;
            if (textAppearance != -1) {
                right1View.setTextAppearance(context, textAppearance);
            }
        }
    }

    /**
     * As with setRight1Text: an existing text button stays as it is, and the image is applied only
     * when right button 1 is an ImageButton.
     */
    public void setRightBtnIcon(int resId) {
        showRight1(true, ButtonType.icon);
        if (this.right1View instanceof ImageButton) {
            ImageButton button = (ImageButton) this.right1View;
            button.setImageResource(resId);
        }
    }

    /**
     * Returns null until right button 1 has been created or set.
     */
    public View getRightBtn1() {
        return right1View;
    }

    public View getRightBtn2() {
        return right2View;
    }


    /**
     * Creates an icon button if the slot is empty, anchored by whether right button 1 exists at
     * that moment. If an existing right button 2 is text, nothing changes.
     */
    public void setRightBtn2Icon(int resId) {
        if (right2View == null) {
            this.right2View = createRight2IconButton();
            if (bottomLine != null)
                bottomLine.bringToFront();
        }
        if (this.right2View instanceof ImageButton) {
            ImageButton button = (ImageButton) this.right2View;
            button.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, so every child view gets its own id from
        // ViewUtils.generateViewId when it is created or replaced.
        int id = v.getId();
        // A listener that returns true from interceptLeftClick takes over the left click; with no
        // listener, or a false return, goBack runs.
        if (leftView != null && id == leftView.getId()) {
            if (titleClickListener != null) {
                if (!titleClickListener.interceptLeftClick()) {
                    goBack();
                }
            } else {
                goBack();
            }
        } else if (right1View != null && id == right1View.getId()) {
            if (titleClickListener != null) {
                titleClickListener.onPositionClick(Position.RIGHT_POSTION1);
            }
        } else if (right2View != null && id == right2View.getId()) {
            if (titleClickListener != null) {
                titleClickListener.onPositionClick(Position.RIGHT_POSTION2);
            }
        }
    }

    /**
     * Sends a back key press to the hosting BaseActivity, or finishes the activity
     * wrapped by a themed context.
     */
    private void goBack() {
        // Any exception, such as a ClassCastException from the casts, is printed and swallowed, so
        // a left click does not crash the app.
        try {
            Context context = getContext();
            if (context instanceof BaseActivity) {
                // Routing through onKeyDown runs the activity's own back handling; the key-up
                // completes the press.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                ((BaseActivity) context).dispatchKeyEvent(keyEvent);
                ((BaseActivity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (context instanceof ContextThemeWrapper) {
                ((BaseActivity) ((ContextWrapper) context).getBaseContext()).finish();
            } else if (context instanceof ContextThemeWrapper) {
                ((BaseActivity) ((ContextWrapper) context).getBaseContext()).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * interceptLeftClick returns true to suppress the default back action; onPositionClick
     * receives RIGHT_POSTION1 or RIGHT_POSTION2.
     */
    public interface OnTitleClickListener {
        boolean interceptLeftClick();

        void onPositionClick(Position position);
    }

    public OnTitleClickListener getOnTitleClickListener() {
        return titleClickListener;
    }

    /**
     * Replaces any previous listener. null restores the default back action and stops right-click
     * reports.
     */
    public void setOnTitleClickListener(OnTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    /**
     * The int parameter makes this an overload of View.setBackground(Drawable). It takes a color
     * resource and sets a solid color, unlike the setBackgroundResource call in setupViews.
     */
    public void setBackground(int resId) {
        setBackgroundColor(getResources().getColor(resId));
    }

    /**
     * Sets the theme for the popup context.
     *
     * @param resId style resource id, or 0 to use this view's own context.
     */
    public void setPopupTheme(@StyleRes int resId) {
        // Calling again with the current id skips rebuilding popupContext.
        if (popupTheme != resId) {
            popupTheme = resId;
            if (resId == 0) {
                popupContext = getContext();
            } else {
                popupContext = new ContextThemeWrapper(getContext(), resId);
            }
        }
    }
}
