/*
 * Handles a tap on a push notification. It reads the notification JSON from the intent's data URI,
 * or from the "JMessageExtra" extra when there is no data, and passes its "n_extras" field to the
 * listener registered on PushHelper.INSTANCE. It then reports the open with the message id and rom
 * type and finishes.
 */
package com.dradabex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 * 极光推送点击的行为
 */
public class JPushClickActivity extends Activity{
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = new TextView(this);
		setContentView(textView);
		openFromIntent();
	}
	private void openFromIntent(){
		Log.v("xxxx", "xxxx open activity");
		String data = null;
		if(this.getIntent().getData()!=null){
			data = this.getIntent().getData().toString();
		}
        // Extras are read only when the data URI gave nothing, so a non-empty URI always wins.
        if(TextUtils.isEmpty(data)&&this.getIntent().getExtras()!=null){
        	data = this.getIntent().getExtras().getString("JMessageExtra");
        }
        if(TextUtils.isEmpty(data)){
        	this.finish();
        	return;
        }
        try {
          JSONObject object =new JSONObject(data);
          String msgId = object.optString("msg_id");
          // optInt gives 0 when "rom_type" is absent or not numeric, and that 0 is what gets
          // reported.
          byte romType = (byte) object.optInt("rom_type");
          object.optString("n_title");
          object.optString("n_content");
          // The extras go to the app's routing, as a tap through JpushReceiver does
          if (PushHelper.INSTANCE.getListener() != null) {
            PushHelper.INSTANCE.getListener().onMessageReceived(object.optString("n_extras"));
          }
    		  JPushInterface.reportNotificationOpened(this, msgId, romType);
        } catch (Exception e) {
        }
        // Runs after success and after a parse failure alike, so the blank TextView screen never
        // stays open.
        this.finish();
	}
}
