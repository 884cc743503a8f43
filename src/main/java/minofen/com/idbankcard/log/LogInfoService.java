/*
 * Logs a JSON record locally, then posts it to the upload-log endpoint through the shared
 * HttpHelper. Only success is acted on, by logging a confirmation; the pre-request, failure and
 * error callbacks do nothing.
 */
package minofen.com.idbankcard.log;

import okhttp3.Response;

import org.json.JSONObject;

import minofen.com.idbankcard.log.core.HttpCallback;

/**
 * 传递打印到日志记录上传到后台
 */

public class LogInfoService extends BaseService{

    public static void setLogInfo(JSONObject logInfo) {
        ZALog.e("埋点结果", logInfo.toString());
        // The URL is rebuilt on every call through ZaHttpUrl.
        httpHelper.postArray(ZaHttpUrl.getUploadLogData(),logInfo, new HttpCallback() {


            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                ZALog.e("身份证日志", "上传成功");
            }

            @Override
            public void onFailure(String msg, int code) {

            }

            @Override
            public void onError(int errorType, Exception e) {

            }
        });
    }
}
