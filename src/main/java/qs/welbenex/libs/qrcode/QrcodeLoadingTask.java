/*
 * AsyncTask that sleeps about half a second off the UI thread and then calls
 * QrcodeLoading.onSuccess on the UI thread.
 */
package qs.welbenex.libs.qrcode;

import android.os.AsyncTask;

public class QrcodeLoadingTask extends AsyncTask<String, Integer, String> {
	private QrcodeLoading callBack = null;

	public QrcodeLoadingTask(QrcodeLoading callBack) {
		this.callBack = callBack;
	}

	public boolean cancelTask() {
		// After a successful cancel, AsyncTask skips onPostExecute, so onSuccess is not called.
		if (cancel(true)) {
			callBack = null;
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected String doInBackground(String... params) {
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		callBack.onSuccess();
	}

}
