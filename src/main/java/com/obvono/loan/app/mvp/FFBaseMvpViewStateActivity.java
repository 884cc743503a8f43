/*
 * Adds a VS type parameter and the MvpViewStateDelegateCallback interface to the MVP activity
 * base, along with a viewStateEnabled flag that starts false.
 */
package com.obvono.loan.app.mvp;

import com.hannesdorfmann.mosby3.mvp.delegate.MvpViewStateDelegateCallback;

public abstract class FFBaseMvpViewStateActivity<V extends AppMvpView,
        P extends AppPresenter<V>,
        VS extends Object>
        extends FFBaseMvpActivity<V,P>
        implements MvpViewStateDelegateCallback {

    protected boolean viewStateEnabled = false;

}
