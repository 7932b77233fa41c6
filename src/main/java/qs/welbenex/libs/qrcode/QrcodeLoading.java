/*
 * Wraps a QrcodeLoadingTask so a caller can run a short background delay and be told through
 * OnActionListener when it ends.
 */
package qs.welbenex.libs.qrcode;

import android.content.Context;

public class QrcodeLoading {
	protected OnActionListener listener = null;
	private QrcodeLoadingTask task = null;

	public QrcodeLoading(Context context) {

	}

	public QrcodeLoading(Context context, OnActionListener l) {
		this.listener = l;
	}

	/**
	 * 处理结果监听接口
	 * 
	 */
	public interface OnActionListener {
		public void onActionCompleted();

	}

	public void setOnActionListener(OnActionListener l) {
		this.listener = l;
	}

	public void doRequest() {

		this.task = new QrcodeLoadingTask(this);
		this.task.execute("");
	}

	/**
	 * Called by the task's onPostExecute; does nothing without a listener.
	 */
	public void onSuccess() {
		if (listener != null)
			listener.onActionCompleted();
	}

}
