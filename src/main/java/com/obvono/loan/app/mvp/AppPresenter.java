/*
 * Mosby base presenter that tracks whether a view is attached and adds a visibility hook, which
 * MvpActivityDelegate calls and which does nothing unless overridden.
 */
package com.obvono.loan.app.mvp;

import androidx.annotation.NonNull;

public class AppPresenter<V extends AppMvpView> extends com.hannesdorfmann.mosby3.mvp.MvpBasePresenter<V> {


    /**
     * True until attachView, and true again after detachView.
     */
    private boolean viewDetached = true;

    @Override
    public void attachView(@NonNull V view) {
        super.attachView(view);
        viewDetached = false;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        viewDetached = true;
    }

    public void onPresenterVisibility(boolean isVisibility) {
    }
}
