/*
 * Builds the upload-log URL from a base host and a fixed path.
 */
package minofen.com.idbankcard.log;

/**
 * 网络地址管理类
 */

public class ZaHttpUrl {

    public static String SERVER_BASEURL ="https://ocrsdk.example";
    private static final String ZA_SDK_HOST_release = "https://ocrsdk.example";
    private static final String ZA_SDK_HOST_debug = "https://ocrsdk-test.example";

    private static String getHost(){
        // These two literals never match, so getHost always stores and returns the release host,
        // overwriting SERVER_BASEURL on each call.
        if ("debug".equals("release")){
            SERVER_BASEURL = ZA_SDK_HOST_debug;
        }else {
            SERVER_BASEURL = ZA_SDK_HOST_release;
        }
        return SERVER_BASEURL;
    }
    public static String getUploadLogData(){return getHost() + uploadLogData;}
    private static final String uploadLogData = "/za-ocr-sdk/v1/record"; //上传日志
}
