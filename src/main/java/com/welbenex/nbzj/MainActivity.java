/*
 * Receives the result of the OCR camera activity and sends the saved photo to the OCR service as
 * the front of an ID card. The JSON answer or an error text then goes to the JavaScript callbacks
 * that DTNativeModule holds in static fields.
 */
package com.welbenex.nbzj;

import android.app.Activity;
import android.content.Intent;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

/**
 * The activity React Native shows the app in. It receives the OCR camera's photo (request code 102)
 * and hands the recognised ID card to the callbacks that DTNativeModule stored.
 */
public class MainActivity extends Activity {

    private static final int REQUEST_CODE_CAMERA = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here, after the superclass has seen them.
        if (requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        // A cancelled or failed capture reports the cancel text through the failure callback, and
        // no recognition is started.
        if (resultCode != RESULT_OK) {
            DTNativeModule.failure_result.invoke("取消识别");
            return;
        }
        IDCardParams param = new IDCardParams();
        // The photo is read from the fixed file that FileUtil.getSaveFile gives, so the camera
        // must have written it there before returning RESULT_OK.
        param.setImageFile(FileUtil.getSaveFile(this));
        param.setIdCardSide(IDCardParams.ID_CARD_SIDE_FRONT);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                DTNativeModule.success_result.invoke(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                DTNativeModule.failure_result.invoke(error.getMessage());
            }
        });
    }
}
