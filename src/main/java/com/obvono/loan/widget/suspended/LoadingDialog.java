/*
 * Shows a loading dialog holding a spinner and an optional tip. The spinner starts on show and
 * stops on dismiss. setCancelable controls outside touches and, when false, blocks all key
 * presses, back included.
 */
package com.obvono.loan.widget.suspended;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvono.loan.R;

public class LoadingDialog extends Dialog
{
	private boolean cancelable = true;
    private FFLoadingView loadingView;
	private TextView tipView;
	private Context context;

	public LoadingDialog(Context ctx)
	{
		super(ctx);
		context = ctx;
        setContentView(R.layout.loading_dialog);
		loadingView = findViewById(R.id.loading_view);
		tipView = findViewById(R.id.loading_tip);
	}

	public Context getHostContext() {
		return context;
	}

	public void setTip(String tip)
	{
		// An empty or null tip hides the text view, and the text is set either way.
		if (TextUtils.isEmpty(tip))
		{
			tipView.setVisibility(View.GONE);
		}
		else
		{
			tipView.setVisibility(View.VISIBLE);
		}
		tipView.setText(tip);
	}

	@Override
	public void setCancelable(boolean flag)
	{
		this.cancelable = flag;
		this.setCanceledOnTouchOutside(this.cancelable);
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
	{
		if (this.cancelable)
		{
			return super.onKeyDown(keyCode, event);
		}
		else
		{
			// The key is reported unhandled and Dialog's default handling is skipped, so back
			// cannot cancel.
			return false;
		}
	}

	@Override
	public void show()
	{
		super.show();
		// Starts the spinner loop after the window is shown.
		loadingView.start();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
        loadingView.stop();
	}
}
