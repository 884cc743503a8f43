/*
 * Single entry point that records the latest request parameters and starts detection through a
 * fresh VerifiedManager, ignoring calls that come too soon after the last accepted one. The
 * instance is created lazily on the first getInstance call, while the debounce timestamp is static
 * and shared by all calls.
 */
package minofen.com.sdkManager;

import android.app.Activity;
import android.os.SystemClock;

@SuppressWarnings("ALL")
public class ZAIDBankCardSDKManager {

    public static final int ZA_OCR_LOCAL = 6;
    public static final int ZA_OCR_FAILURE = 5;

    public static final int RESULT_NOT_VALID = 10;
    public static final int RESULT_CAN_NOT_USE_CAMERA = 11;
    public static final int ZA_DETECT_SUCCESS = 0;

    public static final int SDK_VERSION = 1;

    private static final String DEBUG_TAG = "info";
    private static ZAIDBankCardSDKManager mInstance;

    /**
     * Request code that VerifiedManager passes to requestPermissions, so the host Activity's
     * permission result arrives under 100.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private boolean isFront = true;
    private boolean isVertical = true;
    private boolean nowIsVertical = true;
    String appKey = "";
    String productId = "";
    String token = "";
    String channelId = "";

    private ZAIDBankCardSDKManager() {
    }

    public static ZAIDBankCardSDKManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZAIDBankCardSDKManager();
        }
        return mInstance;
    }

    /**
     * Uptime in milliseconds of the last accepted call; -1 means no call has been accepted yet.
     */
    private static long preCallTimeStamp = -1;

    //设备是否使用本地扫描
    public void verifyIDCard(Activity activity, int requestCode, boolean isLocalVersion, boolean front,
                             boolean isVertical,
                             boolean nowIsVertical,
                             String appKey,
                             String productId,
                             String token,
                             String channelId) {
        // Stored before the debounce check, so an ignored call still replaces these values and
        // changes what isFront returns.
        isFront = front;
        this.isVertical = isVertical;
        this.nowIsVertical = nowIsVertical;
        this.appKey = appKey;
        this.productId = productId;
        this.token = token;
        this.channelId = channelId;
        VerifiedManager verifiedManager = new VerifiedManager(activity);
        // Uptime excludes deep sleep and does not follow wall-clock changes. For example, after a
        // call accepted at 5000, a call at 5800 (gap 800) is dropped and one at 6001 (gap 1001) is
        // accepted; a gap of exactly 1000 is also dropped.
        long timeStampNow = SystemClock.uptimeMillis();
        // Ignore calls arriving within one second of the previous accepted call
        if (preCallTimeStamp == -1 || timeStampNow - preCallTimeStamp > 1000) {
            preCallTimeStamp = timeStampNow;
            verifiedManager.setLocalVersion(isLocalVersion);
            verifiedManager.IDCardDetection(requestCode, front, isVertical,
                    this.nowIsVertical,
                    appKey,
                    productId,
                    token,
                    channelId);
        }
    }

    /**
     * Returns true before any call.
     */
    public boolean isFront() {
        return isFront;
    }
}
