/*
 * A plain holder for an optional loading layout and dialog controller, both null until set. It has
 * no behaviour of its own.
 */
package com.obvono.loan.network

import com.obvono.ui.widget.loading.BaseLoadingLayout
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogController

/**
 * The optional UI that shows a request's progress.
 */
class LoadingState {
    var loadingLayout: BaseLoadingLayout? = null
    var loadingDialog: LoadingDialogController? = null
}
