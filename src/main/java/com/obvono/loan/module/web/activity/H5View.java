/*
 * View contract for the web-page screen; it adds nothing to AppMvpView.
 */
package com.obvono.loan.module.web.activity;

import com.obvono.loan.app.mvp.AppMvpView;

public interface H5View extends AppMvpView {
}
