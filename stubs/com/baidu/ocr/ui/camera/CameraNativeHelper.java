// Stand-in for Baidu's OCR SDK (its native quality control can't be had here): init has nothing to load,
// so it never fails and never calls back.
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String token, CameraNativeInitCallback cb) {
    }
}
