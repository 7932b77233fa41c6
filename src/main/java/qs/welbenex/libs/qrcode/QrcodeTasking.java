/*
 * Decodes a QR code from an image path on a background QrcodeTask, optionally showing a wait
 * indicator, and reports the text or a failure to one OnScanningActionListener. doRequest starts
 * the indicator and the task. onSuccess and onError stop the indicator when it was shown, then
 * forward to the listener.
 */
package qs.welbenex.libs.qrcode;

import android.content.Context;

import qs.welbenex.libs.progress.Wait;

/**
 * 二维码扫描
 * 
 */
public class QrcodeTasking {
	public static final int RES_SUCCESS = 0;
	public static final int RES_ERROR = -1;

	public static final int RES_FAIL = 1;
	public static final int RES_NODATA = 2;

	protected Context context = null;
	private QrcodeTask task = null;
	/**
	 * doRequest, onSuccess and onError all read this, so it should be set before doRequest and
	 * left unchanged until a result arrives.
	 */
	private boolean isShowDialogProgress = true;

	protected OnScanningActionListener listener = null;

	public QrcodeTasking(Context context) {
		this.context = context;

	}

	/**
	 * 处理结果监听接口
	 * 
	 */
	public interface OnScanningActionListener {
		public void onScanningActionCompleted(String result);

		public void onScanningActionFailed();

	}

	/**
	 * 设置处理结果监听接口
	 * 
	 * @param l
	 */
	public void setOnScanningActionListener(OnScanningActionListener l) {
		this.listener = l;
	}

	/**
	 * 默认显示加载框
	 * 
	 * @param isShowDialogProgress
	 */
	public void setShowDialogProgress(boolean isShowDialogProgress) {
		this.isShowDialogProgress = isShowDialogProgress;
	}

	/**
	 * 请求
	 */
	public void doRequest(String path) {
		if (isShowDialogProgress) {
			// 显示加载框
			Wait.sharedInstance().start(context, "正在扫描二维码...，请稍候");
		}
		try {
			this.task = new QrcodeTask(this);
			this.task.execute(path);
		} catch (Exception e) {
			// If the task cannot start, the indicator is stopped and no listener callback fires.
			Wait.sharedInstance().stop();
		}
	}

	public void onSuccess(String result) {
		if (isShowDialogProgress) {
			Wait.sharedInstance().stop();
		}
		if (listener != null)
			listener.onScanningActionCompleted(result);
	}

	public void onError() {
		if (isShowDialogProgress) {
			Wait.sharedInstance().stop();
		}
		if (listener != null)
			listener.onScanningActionFailed();
	}
}
