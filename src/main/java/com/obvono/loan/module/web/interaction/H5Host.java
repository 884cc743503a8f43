/*
 * Container operations used by the bridge, implemented by both FFH5Activity and H5ContentView:
 * closing, the right top-bar item, the close callback, activity-result listeners and the page URL.
 */
package com.obvono.loan.module.web.interaction;

import android.content.Context;

public interface H5Host {

    Context getContext();

    void closePage();

    void setRightButton(String text, String callbackName);

    void setRightImage(String image, String callbackName);

    void addActivityResultListener(int requestCode, ActivityResultListener listener);

    void removeActivityResultListener(int requestCode);

    void setCallbackName(String callbackName);

    String getUrl();

}
