/*
 * Base for the app's activities: onCreate sets up the lifecycle tracker and then runs the fixed
 * sequence initWindow, initViews, initData, initStatusBar that subclasses fill in. onResume tells
 * subclasses through onVisibilityChanged whether this is the first resume.
 */
package com.obvono.loan.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obvono.loan.tools.StatusBarHelper;

public abstract class BaseActivity extends AppCompatActivity{

    private ActivityStateTracker lifecycleTracker;
    /**
     * True until the end of the first onResume, so onVisibilityChanged receives true once and
     * false on every later resume.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleTracker = new ActivityStateTracker();
        lifecycleTracker.onActivityCreated(this);
        initWindow();
        initViews();
        initData();
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onVisibilityChanged(firstResume);
        lifecycleTracker.onActivityResumed(this);
        // Cleared only after both callbacks have run, so they see the first-resume value.
        firstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleTracker.onActivityPaused(this);
    }

    public void initWindow() {
        // requestWindowFeature must be called before any content is added, which is why initWindow
        // runs before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarHelper.setLightStatusBar(getWindow());
    }

    public abstract void onVisibilityChanged(boolean visibility);

    public abstract void initViews();

    public void initData() {

    }

    public abstract void initStatusBar();

}
