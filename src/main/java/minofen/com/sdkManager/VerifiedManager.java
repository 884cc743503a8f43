/*
 * Starts card detection for a host Activity after a runtime camera-permission check. On API 23 and
 * above, IDCardDetection checks CAMERA; if it is missing, it asks the Activity to request it under
 * ZAIDBankCardSDKManager.REQUEST_CODE_ASK_PERMISSIONS and returns. Otherwise it passes the
 * arguments through iDCardDection and startIDCardDectionVerfiedSync to the callback built in the
 * constructor. That callback packs them, plus the localVersion flag, into Intent extras and
 * launches IDCardDetectActivity for a result under the caller's request code, so setLocalVersion
 * must be called before IDCardDetection to take effect.
 */
package minofen.com.sdkManager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import minofen.com.idbankcard.zaidcard.activity.IDCardDetectActivity;

public class VerifiedManager {
    private static final String sdkId = "ZAIDBankCardDetectSDK";

    /**
     * Used both to check and request permissions and to launch detection, so permission answers
     * and detection results both come back to this Activity.
     */
    private Activity mActivity;
    /**
     * Holds each permission this call found not granted; a non-empty list means this call asks
     * for permissions and detection does not start.
     */
    final List<String> permissionsList = new ArrayList<String>();
    /**
     * Set once in the constructor, and every detection start goes through it.
     */
    private StartActivityInterface mCallback;

    /**
     * Read when the callback builds the Intent, not when the callback is created; defaults to
     * false.
     */
    private boolean localVersion;
    public void setLocalVersion(boolean localVersion) {
        this.localVersion = localVersion;
    }


    public VerifiedManager(Activity activity) {
        mActivity = activity;
        // Maps front to extra side 0 and back to side 1, so front=false gives side 1.
        mCallback = new StartActivityInterface() {
            @Override
            public void startIDCardDetection(int requestCode, boolean front,
                                             boolean isVertical,
                                             boolean nowIsVertical,
                                             String appKey,
                                             String productId,
                                             String token,
                                             String channelId) {
                final Intent intent = new Intent();
                if (front) {
                    intent.putExtra("side", 0);
                } else {
                    intent.putExtra("side", 1);
                }
                intent.putExtra("isVertical", isVertical);
                intent.putExtra("nowIsVertical", nowIsVertical);
                intent.putExtra("isLocalVersion", localVersion);

                intent.putExtra("appKey", appKey);
                intent.putExtra("productId", productId);
                intent.putExtra("token", token);
                intent.putExtra("channelId", channelId);

                intent.setClass(VerifiedManager.this.mActivity, IDCardDetectActivity.class);
                mActivity.startActivityForResult(intent, requestCode);
            }

        };
    }

    /**
     * Contract for launching detection with the arguments IDCardDetection received, passed on
     * unchanged.
     */
    public interface StartActivityInterface {
        void startIDCardDetection(int requestCode, boolean front,
                                  boolean isVertical,
                                  boolean nowIsVertical,
                                  String appKey,
                                  String productId,
                                  String token,
                                  String channelId);
    }

    /**
     * Below API 23, permissions are granted at install, so detection starts at once. Otherwise
     * detection starts only when the camera is already granted; when it is not, this call only
     * requests it and starts no detection.
     */
    public void IDCardDetection(
            int requestCode,
            boolean front,
            boolean isVertical,
            boolean nowIsVertical,
            String appKey,
            String productId,
            String token,
            String channelId) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Each call checks afresh: a permission granted since an earlier one is not asked for.
            permissionsList.clear();
            setRequestCodeAskPermissions();
            // Missing permissions are requested instead of starting detection
            if (permissionsList.size() > 0) {
                // Runs once per missing permission, each time requesting the whole list; CAMERA is
                // the only permission checked, so this issues one request.
                for (String aPermissionsList : permissionsList) {
                    mActivity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ZAIDBankCardSDKManager.REQUEST_CODE_ASK_PERMISSIONS);

                }
            } else {
                iDCardDection(requestCode, front, isVertical,
                        nowIsVertical, appKey, productId,
                        token, channelId);
            }
        } else {
            iDCardDection(requestCode, front, isVertical,
                    nowIsVertical, appKey, productId,
                    token, channelId);
        }
    }

    private void iDCardDection(int requestCode, boolean front,
                               boolean isVertical,
                               boolean nowIsVertical,
                               String appKey,
                               String productId,
                               String token,
                               String channelId) {
        startIDCardDectionVerfiedSync(requestCode, front, isVertical,
                nowIsVertical, appKey,
                productId,
                token,
                channelId);
    }

    /**
     * Fills permissionsList as a side effect, and that list is what IDCardDetection reads. The
     * returned list gets "CAMERA" only when the permission is missing and no rationale should be
     * shown; IDCardDetection does not read it.
     */
    private List<String> setRequestCodeAskPermissions() {
        List<String> requestCodePremissions = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
            requestCodePremissions.add("CAMERA");
        }
        return requestCodePremissions;
    }

    /**
     * Adds the permission to the list whenever it is not granted, whatever the rationale answer.
     * Returns false only for a missing permission that needs no rationale; returns true when it is
     * granted, when a rationale should be shown, or below API 23.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!mActivity.shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Last hop of the chain: hands the arguments to mCallback, which starts the Activity.
     */
    private void startIDCardDectionVerfiedSync(int requestCode, boolean front,
                                               boolean isVertical,
                                               boolean nowIsVertical,
                                               String appKey,
                                               String productId,
                                               String token,
                                               String channelId) {
        mCallback.startIDCardDetection(requestCode, front, isVertical,
                nowIsVertical, appKey,
                productId,
                token,
                channelId);
    }


}
