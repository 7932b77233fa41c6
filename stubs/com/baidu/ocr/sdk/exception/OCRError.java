// Stand-in for Baidu's OCR SDK (its cloud recognition can't be had here): a failed recognition.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
