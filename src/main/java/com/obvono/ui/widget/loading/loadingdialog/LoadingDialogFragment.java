/*
 * Shows a loading image with an optional message in a dialog whose window has a transparent
 * background and no title. The message and cancel listener are read once in onCreateView, so they
 * must be set before the fragment is shown; later changes do not reach a dialog already created.
 * An empty or null message hides the text view entirely.
 */
package com.obvono.ui.widget.loading.loadingdialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvono.ui.R;
import com.obvono.ui.image.ImageLoader;
import com.obvono.ui.widget.ZAImageView;

public class LoadingDialogFragment extends DialogFragment {

    private String message;
    private DialogInterface.OnCancelListener cancelListener;
    private RotateAnimation rotateAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog calls this listener when it is cancelled, for example by the back key when
        // the fragment is cancelable.
        getDialog().setOnCancelListener(cancelListener);

        View view = inflater.inflate(R.layout.ui_widget_progress_dialog, null);
        TextView tvMsg = view.findViewById(R.id.progress_dialog_msg);
        ZAImageView ziv = view.findViewById(R.id.iv_refresh_icon);
        ImageLoader.loadResImage(R.drawable.ui_page_loading, ziv);
        tvMsg.setText(message);
        // The text is set first and then hidden when empty, so no blank line takes space under the
        // image.
        if(TextUtils.isEmpty(message)){
            tvMsg.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only has an effect before onCreateView runs.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Passed to the dialog in onCreateView, so it must be set before the view is created.
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
