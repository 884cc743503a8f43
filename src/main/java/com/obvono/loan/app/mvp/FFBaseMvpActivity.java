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

    @NonNull
    @Override
    public MvpPresenter a() {
        return createPresenter();
    }

    @Override
    public void setPresenter(@NonNull MvpPresenter newPresenter) {
        // Unchecked cast: a presenter of another type fails only later, when it is used as P.
        setPresenter((P) newPresenter);
    }

    @NonNull
    @Override
    public MvpPresenter b() {
        return currentPresenter();
    }

    @NonNull
    @Override
    public MvpView c() {
        return asView();
    }

    @NonNull
    public V asView() {
        // Unchecked cast: the subclass itself must implement V, or callers get ClassCastException.
        return (V) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().a(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().a();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When false, the framework's own view and fragment state are not saved, but the delegate
        // below is still notified.
        if (shouldSaveState()) {
            super.onSaveInstanceState(outState);
        }
        getMvpDelegate().b(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMvpDelegate().b();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().c();
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        // BaseActivity.onResume calls this before this class's onResume reaches the delegate, so
        // presenters see visibility first.
        super.onVisibilityChanged(visibility);
        // Only the default delegate type forwards visibility; overriding getMvpDelegate with
        // another type silently drops it.
        if (getMvpDelegate() instanceof MvpActivityDelegate) {
            ((MvpActivityDelegate) getMvpDelegate()).onVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().d();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().e();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getMvpDelegate().f();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getMvpDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().c(savedInstanceState);
    }

    @NonNull
    protected ActivityMvpDelegate<V, P> getMvpDelegate() {
        if (mvpDelegate == null) {
            // Created lazily, so the first lifecycle call builds it; keepPresenterInstance is
            // false for this default.
            mvpDelegate = new MvpActivityDelegate<>(this, this, false);
        }

        return mvpDelegate;
    }

    @NonNull
    public P currentPresenter() {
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
