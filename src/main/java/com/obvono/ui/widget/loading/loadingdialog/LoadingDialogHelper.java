/*
 * Lets an activity show and hide a loading dialog through LoadingDialogController. Each show
 * builds a new LoadingDialogFragment, copies the message, cancelable flag and cancel listener held
 * in the fields onto it, and adds it by a transaction committed allowing state loss. Changing the
 * cancel listener therefore affects only later show calls.
 */
package com.obvono.ui.widget.loading.loadingdialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.obvono.ui.BaseActivity;

public class LoadingDialogHelper implements LoadingDialogController {

    /**
     * Refers to the most recently shown fragment; dismiss acts on this one.
     */
    private LoadingDialogFragment dialogFragment;
    private BaseActivity activity;
    private String message;

    //是否能被返回键取消
    private boolean cancelable = true;
    //取消的监听
    private DialogInterface.OnCancelListener cancelListener;

    public LoadingDialogHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public LoadingDialogHelper(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public LoadingDialogHelper(BaseActivity activity, String message, boolean cancelable) {
        this.activity = activity;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void show() {
        // Each call makes a new fragment in place of the one shown before, which is closed, so
        // dismiss closes the only one left.
        dismiss();
        dialogFragment = new LoadingDialogFragment();
        // A null or empty message falls back to the default loading text, so the fragment never
        // hides its text when shown through this helper.
        dialogFragment.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        dialogFragment.setCancelable(cancelable);
        dialogFragment.setCancelListener(cancelListener);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "loadingDialogFragment");
        // commitAllowingStateLoss does not throw after the activity has saved its state, but the
        // added dialog may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (dialogFragment != null) {
            // The allowing-state-loss variant lets dismiss run after the activity's state has been
            // saved without throwing.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 取消等待框的监听，回退键之类的操作
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        // Takes effect from the next show call.
        this.cancelListener = cancelListener;
    }
}
