/*
 * Builds a toast whose view is the custom toast layout showing the given text, centred on screen
 * with no offset.
 */
package com.obvono.loan.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvono.loan.R;

public class CustomToast extends Toast {
    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Each call inflates a fresh view, and the returned toast is not shown until the caller calls
     * show.
     */
    public static CustomToast makeText(Context context, String content, int duration) {
        CustomToast customToast = new CustomToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.custom_toast, null);
        TextView msgTv = toastView.findViewById(R.id.message);
        msgTv.setText(content);
        customToast.setView(toastView);
        customToast.setDuration(duration);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        return customToast;
    }
}
