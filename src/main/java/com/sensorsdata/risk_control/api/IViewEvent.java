package com.sensorsdata.risk_control.api;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.sensorsdata.risk_control.api.callback.EditTextListener;
import com.sensorsdata.risk_control.api.callback.SpinnerItemListener;

/**
 * 控件事件监听接口
 */
interface IViewEvent {

    /**
     * EditText 事件监听
     *
     * @param activity      当前Activity
     * @param editText      当前EditText
     * @param inputBoxName  自定义输入框名称
     * @return              返回自定义监听对象
     */
    EditTextListener trackEditTextEvent(Activity activity, EditText editText, String inputBoxName);

    /**
     * Spinner 事件监听
     *
     * @param activity      当前Activity
     * @param spinner       当前Spinner
     * @return              返回自定义监听对象
     */
    SpinnerItemListener trackSpinnerEvent(Activity activity,Spinner spinner);
}
