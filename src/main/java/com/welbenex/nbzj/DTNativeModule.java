/*
 * Exposes a React Native module that lets the JavaScript side close the current activity or open
 * the OCR SDK's camera screen to capture the front of an ID card. The capture call sets a static
 * flag, keeps the JavaScript success and failure callbacks in static fields, and starts the camera
 * activity for a result under request code 102. Whatever handles that activity result has to reach
 * the callbacks through those static fields.
 */
package com.welbenex.nbzj;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.baidu.ocr.ui.camera.CameraView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DTNativeModule extends ReactContextBaseJavaModule {

    private static DTNativeModule instance;
    private static Context mContext;

    private static final int REQUEST_CODE_CAMERA = 102;

    public DTNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        instance = this;
    }

    /**
     * Returns the last module built; only when none exists does it build one from the context
     * saved by an earlier constructor.
     */
    public static DTNativeModule getInstance() {
        if (instance == null)
            instance = new DTNativeModule((ReactApplicationContext)mContext);

        return instance;
    }

    @Override
    public String getName() {
        // JavaScript finds this module among the native modules under this name.
        return "DTNativeModule";
    }

    @ReactMethod
    public void dismissCurrentViewController(){
        getCurrentActivity().finish();
    }


    /**
     * Boxed and static: it stays null until the first capture request sets it to true, and nothing
     * here sets it back.
     */
    public static Boolean isOCRResultBack;

    @ReactMethod
    public void openOcrCallbackWithIDMessage(Callback ocrSuccess, Callback ocrFailure) {
        isOCRResultBack = true;

        // The local quality-control model is initialised only while no success callback is stored,
        // which in this class means before the first capture request; init errors are only logged
        // and the camera still opens.
        if (success_result == null) {
            // 初始化本地质量控制模型
            CameraNativeHelper.init(getCurrentActivity(), OCR.getInstance().getLicense(),
                    new CameraNativeHelper.CameraNativeInitCallback() {
                        @Override
                        public void onError(int errorCode, Throwable e) {
                            String msg;
                            switch (errorCode) {
                                case CameraView.NATIVE_SOLOAD_FAIL:
                                    msg = "加载so失败，请确保apk中存在ui部分的so";
                                    break;
                                case CameraView.NATIVE_AUTH_FAIL:
                                    msg = "授权本地质量控制token获取失败";
                                    break;
                                case CameraView.NATIVE_INIT_FAIL:
                                    msg = "本地质量控制";
                                    break;
                                default:
                                    msg = String.valueOf(errorCode);
                            }
                            Log.d("CameraNativeHelper", "本地质量控制初始化错误，错误原因： " + msg);
                        }
                    });
        }

        // These must be stored after the check above, or the check would never see null and the
        // model would never be initialised.
        this.success_result = ocrSuccess;
        this.failure_result = ocrFailure;

        Intent intent = new Intent(getCurrentActivity(), CameraActivity.class);
        // The camera screen is told to write its image to the file that FileUtil.getSaveFile
        // returns for this activity.
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getCurrentActivity()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
        getCurrentActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public static Callback success_result = null;
    public static Callback failure_result = null;

}
