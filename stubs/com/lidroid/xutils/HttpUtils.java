// Replacement for xUtils 2's HttpUtils: sends through xUtils 3 (x.http()) as a multipart request.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.x;

public class HttpUtils {

	private final int timeout;

	/** timeout in milliseconds, used for both connecting and reading. */
	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sends asynchronously; xUtils 3 calls back on the main thread. A non-2xx reply or an I/O
	 * failure reaches onFailure.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		org.xutils.http.RequestParams request = params.getParams();
		request.setUri(url);
		request.setMultipart(true);
		request.setConnectTimeout(timeout);
		request.setReadTimeout(timeout);
		x.http().request(org.xutils.http.HttpMethod.valueOf(method.name()), request,
				new Callback.ProgressCallback<String>() {
					@Override
					public void onWaiting() {
					}

					@Override
					public void onStarted() {
						callBack.onStart();
					}

					@Override
					public void onLoading(long total, long current, boolean isDownloading) {
						callBack.onLoading(total, current, !isDownloading);
					}

					@Override
					public void onSuccess(String result) {
						callBack.onSuccess(new ResponseInfo<String>(result));
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						callBack.onFailure(new HttpException(ex), ex.getMessage());
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
	}
}
