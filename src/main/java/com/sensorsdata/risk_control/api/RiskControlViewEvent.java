/*
 * Builds listeners that turn user interaction with an EditText or a Spinner into analytics events.
 * For an EditText, a text watcher is attached at once to flag pasted input, while the caller
 * drives the returned listener. onFocused resets the flags and records the starting value and
 * time, onKey marks delete use, and deFocused sends an InputBoxOperation event. For a Spinner, the
 * caller forwards touches and selections: a touch records the old value and start time, and the
 * next selection sends the event. Each listener refills one JSON object on every interaction.
 */
package com.sensorsdata.risk_control.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.risk_control.api.callback.EditTextListener;
import com.sensorsdata.risk_control.api.callback.SpinnerItemListener;
import com.sensorsdata.risk_control.utils.DateFormatUtils;
import com.sensorsdata.risk_control.utils.RiskUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RiskControlViewEvent implements IViewEvent{

    /**
     * These flags are static, so every listener this class creates shares them; onFocused on any
     * input box resets them for all.
     */
    private static boolean isUseDelete = false; //是否使用了 删除键
    private static boolean isUsePaste = false;  //是否进行粘贴操作
    /**
     * Set by a touch and cleared after the next tracked selection, so selections made without a
     * touch are not reported.
     */
    private static boolean isSpinnerTouch = false;//Spinner 点击事件
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public EditTextListener trackEditTextEvent(final Activity activity, final EditText editText,
                                               final String inputBoxName) {
        try {
            final JSONObject jsonObject = new JSONObject();
            RiskUtils.mergeScreenNameAndTitleFromActivity(jsonObject,activity);
            // Without a caller-supplied name, the resource entry name of the EditText's id is
            // used; if the id has no entry the lookup throws and the method returns null.
            if (!TextUtils.isEmpty(inputBoxName)) {
                jsonObject.put("input_box_name", inputBoxName);
            } else {
                jsonObject.put("input_box_name", activity.getResources()
                        .getResourceEntryName(editText.getId()));
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before,
                                          int count) {
                    // Once a paste is seen the flag stays set until the next onFocused, so later
                    // edits skip the clipboard read.
                    if (isUsePaste){
                        return;
                    }
                    // start and count cover only the text just inserted: with clipboard "abc" and
                    // three characters inserted at index 2, substring(2, 5) is compared with
                    // "abc".
                    String message = charSequence.toString();
                    String clipboardText = getClipboardText(activity);
                    // 新输入的内容与剪贴板内容一致时视为粘贴
                    if (!TextUtils.isEmpty(clipboardText)
                            && message.substring(start,start+count).equals(clipboardText)) {
                        isUsePaste = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            return new EditTextListener() {
                // Start of the current focus session, read by deFocused to compute the duration.
                long begin_time;
                @Override
                public void onFocused() {
                    try {
                        isUseDelete = false;
                        isUsePaste = false;
                        // The text as it stood when focus arrived; deFocused writes the final text
                        // as after_value.
                        jsonObject.put("previous_value",editText.getText().toString());
                        begin_time = System.currentTimeMillis();
                        jsonObject.put("begin_time", DateFormatUtils.formatTime(begin_time,FORMAT));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void deFocused() {
                    try {
                        long end_time = System.currentTimeMillis();
                        jsonObject.put("end_time",DateFormatUtils.formatTime(end_time,FORMAT));
                        // Focused at 5000 ms and left at 8250 ms gives 3.25 seconds.
                        double duration = (end_time - begin_time) / 1000.0;
                        jsonObject.put("$event_duration",duration);
                        jsonObject.put("after_value",editText.getText().toString());
                        jsonObject.put("delete_or_not",isUseDelete);
                        jsonObject.put("whether_to_paste",isUsePaste);
                        // The same object is sent each time; keys from the previous session are
                        // overwritten, not cleared.
                        SensorsDataAPI.sharedInstance().track("InputBoxOperation", jsonObject);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        isUseDelete = true;
                    }
                }
            };
        } catch (Exception e) {
            // A failure while preparing the event object yields null instead of a listener; the
            // text watcher is added only after the name lookup succeeds.
            return null;
        }
    }

    @Override
    public SpinnerItemListener trackSpinnerEvent(final Activity activity,final Spinner spinner) {
        try {
            final JSONObject jsonObject = new JSONObject();
            RiskUtils.mergeScreenNameAndTitleFromActivity(jsonObject,activity);
            // The spinner needs an id with a resource entry name, otherwise the lookup throws and
            // null is returned.
            jsonObject.put("selection_box_name",
                    activity.getResources().getResourceEntryName(spinner.getId()));
            return new SpinnerItemListener() {
                long beginTime;
                @TargetApi(14)
                @Override
                public boolean onTouch(View view,MotionEvent event) {
                    try {
                        isSpinnerTouch = true;
                        // An empty adapter has no selected item: the previous value is then "".
                        Object selected = spinner.getSelectedItem();
                        jsonObject.put("previous_value",selected == null ? "" : selected.toString());
                        // isHovered needs API 14; while the spinner is hovered, the earlier begin
                        // time is kept.
                        if (!spinner.isHovered()) {
                            beginTime = System.currentTimeMillis();
                            jsonObject.put("begin_time", DateFormatUtils.formatTime(beginTime,FORMAT));
                        }
                    } catch (JSONException e) {
                    }
                    // Returning false lets the spinner still handle the touch and open its list.
                    return false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView,View view, int i,
                                           long l) {
                    // Skips selections that no touch preceded, such as the initial selection or
                    // one set from code.
                    if (!isSpinnerTouch){
                        return;
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        jsonObject.put("end_time",DateFormatUtils.formatTime(endTime,FORMAT));
                        double duration = (endTime - beginTime) / 1000.0;
                        jsonObject.put("$event_duration",duration);
                        jsonObject.put("after_value",spinner.getSelectedItem().toString());
                    } catch (JSONException e) {
                    }
                    // Sent even if a put above failed, carrying whatever the object already held.
                    SensorsDataAPI.sharedInstance().track("selection_box_out_of_foucs", jsonObject);
                    isSpinnerTouch = false;
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    private static String getClipboardText(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData primaryClip = clipboard.getPrimaryClip();
                    if (primaryClip != null) {
                        // Only the first clip item is read; an item without text makes toString
                        // throw, and the catch turns that into an empty string.
                        return primaryClip.getItemAt(0).getText().toString();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
