/*
 * A frame layout that inflates a placeholder layout holding an image and a title and looks both up
 * once on construction; setData then fills them and requests a redraw. The shorter constructors
 * chain to the three-argument one, so inflation happens however the view is created.
 */
package com.obvono.ui.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvono.ui.R;

public class IemNoneDataView extends FrameLayout {

    private ImageView icon;
    private TextView title;

    public IemNoneDataView(Context context) {
        this(context, null);
    }

    public IemNoneDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IemNoneDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_widget_item_none_data_layout, this, true);
        icon = findViewById(R.id.iv_image);
        title = findViewById(R.id.tv_title);
    }

    public void setData(String titleContent, int iconId){
        // Concatenating with an empty string means a null title shows as the text null instead of
        // throwing.
        title.setText("" + titleContent);
        icon.setImageResource(iconId);
        postInvalidate();
    }

}
