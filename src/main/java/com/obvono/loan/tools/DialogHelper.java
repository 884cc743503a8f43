/*
 * Keeps one shared loading dialog and builds a new one only when the requested host context
 * changes. The static initializer registers a lifecycle listener with the app, so the cached
 * dialog is dropped once its host activity is destroyed. Each show call first dismisses any
 * visible dialog.
 */
package com.obvono.loan.tools;

import android.app.Activity;
import android.content.Context;

import com.obvono.loan.app.ActivityLifecycleListener;
import com.obvono.loan.app.ZALoanApp;
import com.obvono.loan.widget.suspended.LoadingDialog;

public class DialogHelper {

    /**
     * The single cached dialog, null until the first show and again after its host activity is
     * destroyed.
     */
    private static LoadingDialog loadingDialog;

    private static ActivityLifecycleListener dialogListener = new ActivityLifecycleListener() {

        @Override
        public void onActivityCreated(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the dialog bound to the destroyed activity is released, so destroying another
            // screen leaves the cached dialog in place.
            if (loadingDialog != null && loadingDialog.getHostContext() == activity) {
                loadingDialog = null;
            }
        }
    };

    static {
        // Runs once when the class is first used, so the listener is registered before any dialog
        // can be created.
        ZALoanApp.getLoanApp().addLifecycleCallback(dialogListener);
    }

    public static void show(Context context) {
        // Defaults to a cancelable dialog with no tip text.
        show(context, true, null);
    }

    public static void show(Context context, boolean cancelable, String tip) {
        if (context == null) {
            Logger.error("context should not be null");
            return;
        }

        DialogHelper.dismiss();

        // A dialog is tied to the context it was built with, so showing on another screen builds a
        // new one while the same screen reuses the cached one.
        if (loadingDialog == null || loadingDialog.getHostContext() != context) {
            loadingDialog = new LoadingDialog(context);
        }

        loadingDialog.setCancelable(cancelable);
        loadingDialog.setTip(tip);
        loadingDialog.show();
    }

    public static void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
