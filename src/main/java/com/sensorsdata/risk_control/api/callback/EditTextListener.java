/*
 * A stateless callback contract: focus in and focus out arrive as separate calls, and each key
 * arrives with its view, key code and event.
 */
package com.sensorsdata.risk_control.api.callback;

import android.view.KeyEvent;
import android.view.View;

/**
 * What the host forwards from a tracked input box: focus gained, focus lost, and each key.
 */
public interface EditTextListener {
    void onFocused();

    void deFocused();

    void onKey(View view, int keyCode, KeyEvent keyEvent);
}
