/*
 * Sends a liveness result JSON object to the log upload endpoint after printing it through ZALog.
 * Only a successful upload is logged; the other callbacks do nothing.
 */
package com.minofen.liveness.log;

import com.alibaba.fastjson.JSONObject;
import com.minofen.liveness.log.core.HttpCallback;

import okhttp3.Response;

public class LogInfoService extends BaseService {
    public static void setLogInfo(JSONObject jsonObject) {
        ZALog.e("活体结果", jsonObject.toString());
        // The URL is resolved on each call, so it follows the current debug flag.
        httpHelper.postArray(ZaHttpUrl.getUploadLogData(), jsonObject, new HttpCallback() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                ZALog.e("活体日志", "上传成功");
            }

            @Override
            public void onFailure(String msg, int errorCode) {

            }

            @Override
            public void onError(int errorType, Exception e) {

            }
        });

    }
}
