package com.obvono.loan.app.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * 基类View
 */

public interface AppMvpView extends MvpView {
}
