/*
 * Joins the top-bar activity base to a Mosby activity delegate: each lifecycle callback runs the
 * superclass first and then forwards to the delegate, which getMvpDelegate creates lazily. The
 * activity serves as its own delegate callback and its own view, so a subclass must implement V.
 * The presenter built by createPresenter is held in the presenter field through setPresenter.
 */
package com.obvono.loan.app.mvp;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.delegate.ActivityMvpDelegate;
import com.hannesdorfmann.mosby3.mvp.delegate.MvpDelegateCallback;
import com.obvono.loan.app.activity.FFBaseBizActivity;

public abstract class FFBaseMvpActivity<V extends AppMvpView, P extends AppPresenter<V>>
        extends FFBaseBizActivity
        implements MvpDelegateCallback, AppMvpView {

    protected P presenter;
    protected ActivityMvpDelegate mvpDelegate;

    @NonNull
    public abstract P createPresenter();

    @Override
    public void setPresenter(@NonNull MvpPresenter newPresenter) {
        // The cast to P erases to AppPresenter, so a presenter that is not an AppPresenter fails
        // here with a ClassCastException.
        setPresenter((P) newPresenter);
    }

    @NonNull
    @Override
    public MvpPresenter getPresenter() {
        return currentPresenter();
    }

    @NonNull
    @Override
    public MvpView getMvpView() {
        return asView();
    }

    @NonNull
    public V asView() {
        // Unchecked cast; it holds only because the concrete subclass implements V.
        return (V) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (shouldSaveState()) {
            super.onSaveInstanceState(outState);
        }
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        // BaseActivity.onResume calls this with its first-resume flag (true once, then false)
        // before the delegate's onResume runs. The type check matters only if a subclass's
        // getMvpDelegate returns another delegate.
        if (getMvpDelegate() instanceof MvpActivityDelegate) {
            ((MvpActivityDelegate) getMvpDelegate()).onVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getMvpDelegate().onRestart();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getMvpDelegate().onContentChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().onPostCreate(savedInstanceState);
    }

    @NonNull
    protected ActivityMvpDelegate<V, P> getMvpDelegate() {
        if (mvpDelegate == null) {
            // keepPresenterInstance is false, so MvpActivityDelegate.isTemporaryDestroy returns
            // false even during rotation, and every destroy detaches the presenter permanently and
            // removes it.
            mvpDelegate = new MvpActivityDelegate<>(this, this, false);
        }

        return mvpDelegate;
    }

    @NonNull
    public P currentPresenter() {
        // Null until setPresenter has stored a presenter.
        return presenter;
    }

    public void setPresenter(@NonNull P presenter) {
        this.presenter = presenter;
    }

    /**
     * Whether the activity's own instance state is saved. The MVP delegate is
     * notified of onSaveInstanceState either way.
     */
    public boolean shouldSaveState() {
        return true;
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }
}
