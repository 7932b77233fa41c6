// Stand-in for Baidu's OCR SDK (its cloud recognition can't be had here): recognition reads nothing and
// answers with an error unless a test's own call has given it the result to return.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {

    private static OCR instance;

    private String idCardResult;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** No licence is had here. */
    public String getLicense() {
        return null;
    }

    /** For tests: the JSON that the next recognitions answer with; null makes them fail. */
    public void setIDCardResult(String json) {
        idCardResult = json;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        if (idCardResult == null) {
            listener.onError(new OCRError("识别服务不可用"));
        } else {
            listener.onResult(new IDCardResult(idCardResult));
        }
    }
}
