/*
 * A list footer that inflates a loading layout and, according to LoadState, shows a spinner, shows
 * an end marker, shows an empty visible area or hides itself. It starts hidden. setState records
 * the state, and for each case sets the visibility of the root view, the container, the progress
 * bar and the end view.
 */
package com.obvono.ui.listView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.ui.R;

public class ProgressFootView extends RelativeLayout {
    ProgressBar progressBar;
    TextView endText;
    LinearLayout footContainer;
    LayoutInflater inflater;
    View endView;
    Context context;
    public static final int FOOTER_MESSAGE = -404;

    public enum LoadState {
        HIDE, LOADING, END, NULL
    }

    LoadState state = LoadState.HIDE;

    public LoadState getState() {
        return state;
    }

    /**
     * Switching on a null state throws a NullPointerException, which is why the adapter checks for
     * null before calling.
     */
    public void setState(LoadState state) {
        this.state = state;
        switch (state) {
            case LOADING:
                setVisibility(VISIBLE);
                footContainer.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                endView.setVisibility(GONE);
                break;
            case END:
                footContainer.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                endView.setVisibility(VISIBLE);
                break;
            case HIDE:
                // With keepVisible set, HIDE changes nothing, so the views keep whatever the
                // previous state showed.
                if (!keepVisible) {
                    footContainer.setVisibility(GONE);
                    setVisibility(GONE);
                }

                break;
            // NULL keeps the footer area visible but shows neither the progress bar nor the end
            // view.
            case NULL:
                footContainer.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                endView.setVisibility(GONE);
                break;
        }
    }

    public boolean keepVisible = false;


    private void initExtra() {

    }

    public ProgressFootView(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_widget_footer_loading, this);
        this.context = context;
        // findViews has to run after inflation because it looks up ids in the inflated layout, and
        // setState relies on those fields.
        findViews();
        initExtra();
        hide();
    }

    private void hide() {
        setVisibility(GONE);
    }

    private void findViews() {
        footContainer = findViewById(R.id.ly_parent);
        progressBar = findViewById(R.id.pb_loading);
        endView = findViewById(R.id.rl_end);
        endText = findViewById(R.id.tv_end);

    }
}
