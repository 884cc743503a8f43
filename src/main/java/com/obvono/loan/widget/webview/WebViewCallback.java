/*
 * Lets a page client report load progress (0 to 100) to the web view and ask it to show its error
 * page.
 */
package com.obvono.loan.widget.webview;

public interface WebViewCallback {
    void onProgressChanged(int newProgress);

    void showErrorView();
}
