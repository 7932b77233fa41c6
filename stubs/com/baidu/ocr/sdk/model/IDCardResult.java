// Stand-in for Baidu's OCR SDK (its cloud recognition can't be had here): a recognised ID card as JSON.
package com.baidu.ocr.sdk.model;

public class IDCardResult {

    private final String jsonRes;

    public IDCardResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
