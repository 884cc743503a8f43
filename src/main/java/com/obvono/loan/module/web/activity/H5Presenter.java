/*
 * Presenter for the web-page screen; it only forwards attach and visibility changes to
 * AppPresenter and adds no behaviour of its own.
 */
package com.obvono.loan.module.web.activity;

import androidx.annotation.NonNull;

import com.obvono.loan.app.mvp.AppPresenter;

public class H5Presenter extends AppPresenter<H5View> {

    public H5Presenter() {}

    @Override
    public void attachView(@NonNull H5View view) {
        super.attachView(view);
    }

    @Override
    public void onPresenterVisibility(boolean visible) {
        super.onPresenterVisibility(visible);
    }

}
