package minofen.com.idbankcard.zaidcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import minofen.com.sdkManager.ZAIDBankCardSDKManager;

// Stand-in for the ID-card OCR engine's capture screen (the vendor's recognition engine is not had
// here). It reads the request VerifiedManager sends and answers at once with the module's own result
// code: RESULT_CAN_NOT_USE_CAMERA when no back camera opens, else ZA_OCR_FAILURE, as nothing can be
// recognised without the engine. The card side asked for comes back in the "side" extra.
public class IDCardDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent data = new Intent();
        data.putExtra("side", request.getIntExtra("side", 0));
        setResult(openCamera() ? ZAIDBankCardSDKManager.ZA_OCR_FAILURE
                : ZAIDBankCardSDKManager.RESULT_CAN_NOT_USE_CAMERA, data);
        finish();
    }

    private boolean openCamera() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
