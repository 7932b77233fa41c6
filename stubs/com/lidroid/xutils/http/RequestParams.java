// Replacement for xUtils 2's RequestParams: collects the body fields in an xUtils 3 RequestParams.
package com.lidroid.xutils.http;

import java.io.File;

public class RequestParams {

	private final org.xutils.http.RequestParams params = new org.xutils.http.RequestParams();

	public void addBodyParameter(String name, String value) {
		params.addBodyParameter(name, value);
	}

	public void addBodyParameter(String name, File file) {
		params.addBodyParameter(name, file);
	}

	/** The xUtils 3 parameters HttpUtils sends. */
	public org.xutils.http.RequestParams getParams() {
		return params;
	}
}
