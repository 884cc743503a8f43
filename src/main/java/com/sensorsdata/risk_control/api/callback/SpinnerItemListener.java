package com.sensorsdata.risk_control.api.callback;

import android.view.View;
import android.widget.AdapterView;

/**
 * Set on a tracked spinner both as its item-selected and its touch listener.
 */
public interface SpinnerItemListener extends AdapterView.OnItemSelectedListener, View.OnTouchListener {
}
