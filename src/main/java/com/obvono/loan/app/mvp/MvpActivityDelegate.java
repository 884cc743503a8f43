/*
 * Mosby activity delegate that forwards visibility changes to the AppPresenter. It overrides
 * onDestroy without calling the library version: it detaches the view and, on a permanent destroy,
 * removes the stored presenter from PresenterManager. activity, keepPresenterInstance, mosbyViewId
 * and DEBUG are inherited from ActivityMvpDelegateImpl.
 */
package com.obvono.loan.app.mvp;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby3.PresenterManager;
import com.hannesdorfmann.mosby3.mvp.delegate.ActivityMvpDelegateImpl;
import com.hannesdorfmann.mosby3.mvp.delegate.MvpDelegateCallback;

public class MvpActivityDelegate<V extends AppMvpView, P extends AppPresenter<V>>
        extends ActivityMvpDelegateImpl<V, P> {

    /**
     * Kept with its generic types so that getPresenter yields an AppPresenter, which has
     * onPresenterVisibility.
     */
    MvpDelegateCallback<V, P> viewCallback;

    public MvpActivityDelegate(@NonNull Activity activity,
                               @NonNull MvpDelegateCallback<V, P> viewCallback,
                               boolean keepPresenterInstance) {
        super(activity, viewCallback, keepPresenterInstance);

        this.viewCallback = viewCallback;
    }

    public void onVisibilityChanged(boolean visibility) {
        viewCallback.getPresenter().onPresenterVisibility(visibility);
    }

    @Override
    public void onDestroy() {

        // Example: keepPresenterInstance false with the device rotating gives false && true =
        // false, so the destroy counts as permanent.
        boolean isTemporaryDestroyed = isTemporaryDestroy(keepPresenterInstance, activity);
        // Detach the view from the presenter
        viewCallback.getPresenter().detachView(isTemporaryDestroyed);

        if (!isTemporaryDestroyed) {
            // Destroyed permanently: drop the stored presenter
            if (mosbyViewId != null) {
                // A null mosbyViewId means no presenter was stored, so there is nothing to remove.
                PresenterManager.remove(activity, mosbyViewId);
            }
        }

        if (DEBUG) {
            if (isTemporaryDestroyed) {
                Log.d(getClass().getSimpleName(), "View" + viewCallback.getMvpView() + " destroyed temporarily. View detached from presenter " + viewCallback.getPresenter());
            } else {
                Log.d(getClass().getSimpleName(), "View" + viewCallback.getMvpView() + " destroyed permanently. View detached permanently from presenter " + viewCallback.getPresenter());
            }
        }

    }

    static boolean isTemporaryDestroy(boolean retainInstance, Activity activity) {
        // Temporary only when the presenter is meant to be retained and the activity is being
        // recreated for a configuration change.
        return retainInstance && activity.isChangingConfigurations();
    }
}
