/*
 * Receives callbacks from the WeChat open SDK. onCreate and onNewIntent hand the launching intent
 * to the SDK's handleIntent, which calls back onReq or onResp on this activity. onResp shows a
 * toast chosen by the result's error code and then closes the activity. onReq closes it for every
 * request type, so the activity lives only for one callback.
 */
package com.obvono.loan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvono.loan.tools.ToastHelper;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler  {
    
    private static String logTag = "MicroMsg.WXEntryActivity";
    
    private IWXAPI wxApi;
    private ActivityHandler handler;
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.wxApi = WXAPIFactory.createWXAPI(this,  "WECHAT_APP_ID", false);
        this.handler = new ActivityHandler(this);
 
        try {
            Intent intent = getIntent();
            this.wxApi.handleIntent(intent, this);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was created with; the SDK then dispatches it the same way onCreate does.
        setIntent(intent);
        wxApi.handleIntent(intent,  this);
    }
    
    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
                finish();
                break;
        }
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        // Every branch, including unknown codes, reaches finish, so the activity never stays on
        // screen after a response.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastHelper.show("验证失败");
                break;
            case BaseResp.ErrCode.ERR_OK:
                ToastHelper.show("分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastHelper.show("分享取消");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                ToastHelper.show("不支持分享");
                break;
            default:
                ToastHelper.show("未知错误");
                break;
        }
        finish();
    }
    
    /**
     * Holds the activity only through a weak reference, so a message still queued on this handler
     * does not keep a finished activity from being collected.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;
        
        public ActivityHandler(WXEntryActivity activity) {
            this.activityRef = new WeakReference<WXEntryActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
            default: break;
            }
        }
    }
}
