/*
 * Listens to every layout pass of the view tree and resizes the given view from the window's
 * visible frame.
 */
package com.obvono.loan.tools;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * adjustResize does not work in a full-screen window: this shrinks the view to the space above
 * the soft keyboard while it is open.
 */
public class KeyboardResizer {

    public static void attach(final View view) {
        // Each call adds another listener that is never removed, so attach should be called once
        // per view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the last visible height so the work below runs only when it changes. This
            // keeps requestLayout from setting off endless layout passes.
            private int lastUsable;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                int usable = rect.bottom - rect.top;
                if (usable == lastUsable) {
                    return;
                }
                lastUsable = usable;
                int full = view.getRootView().getHeight();
                int keyboard = full - usable;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A gap larger than a quarter of the root height counts as a keyboard. With a 2000
                // px root and 1200 px visible, the 800 px gap exceeds 500, so the view gets 1200
                // px. Smaller gaps, such as a status bar, restore MATCH_PARENT.
                params.height = keyboard > full / 4 ? full - keyboard : ViewGroup.LayoutParams.MATCH_PARENT;
                view.requestLayout();
            }
        });
    }
}
