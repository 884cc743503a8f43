/*
 * Stands in for SARiskControlAPI before startWithConfigOptions has created the singleton, since
 * sharedInstance returns one of these. Callers can then invoke any API method without a null
 * check. Each tracking method returns a listener whose callbacks do nothing, the property getters
 * return null, and GPS updates are dropped.
 */
package com.sensorsdata.risk_control.api;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sensorsdata.risk_control.api.callback.EditTextListener;
import com.sensorsdata.risk_control.api.callback.SpinnerItemListener;

import org.json.JSONObject;

/**
 * Built through the package-private no-argument constructor, so context, options and detector stay
 * null; getConfigOptions is not overridden here and returns null.
 */
class RiskControlAPIEmptyImplementation extends SARiskControlAPI {

    @Override
    public EditTextListener trackEditTextEvent(final Activity activity, final EditText editText,final String inputBoxName) {
        return new EditTextListener() {

            @Override
            public void onFocused() {
            }

            @Override
            public void deFocused() {
            }

            @Override
            public void onKey(View view, int keyCode, KeyEvent keyEvent) {
            }
        };
    }

    @Override
    public SpinnerItemListener trackSpinnerEvent(Activity activity,Spinner spinner) {
        return new SpinnerItemListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the spinner still reacts to it.
                return false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
    }

    @Override
    public JSONObject getStaticProperty() {
        return null;
    }

    @Override
    public JSONObject getDynamicProperty() {
        return null;
    }

    @Override
    public void setGPSLocation(double latitude, double longitude) {
    }
}
