/*
 * Converts a recording to MP3 in the background while the shared Wait progress is shown.
 * ConvertBusinessTask does the work and calls doSuccess, which stops the progress and passes the
 * new path, or null on failure, to the listener.
 */
package qs.welbenex.libs.remoting;

import android.content.Context;

import qs.welbenex.libs.progress.Wait;

/**
 * 编码转换类
 *
 */
public class ConvertAudioRecord {

	public static final String MP3 = "MP3";

	protected Context context = null;
	protected OnActionListener listener = null;

	private ConvertBusinessTask task = null;

	public ConvertAudioRecord(Context c, OnActionListener l) {
		context = c;
		listener = l;
	}

	public void doConvert(String fileName) {
		Wait.sharedInstance().start(context, "正在转码...，请稍候");
		try {
			task = new ConvertBusinessTask(this);
			task.execute(MP3, fileName);
		} catch (Exception ex) {
			// If execute throws, the progress is stopped and the listener is never called.
			Wait.sharedInstance().stop();
		}
	}

	public void doSuccess(String reVal) {
		Wait.sharedInstance().stop();
		if (listener != null) {
			listener.onActionCompleted(reVal);
		}
	}


	public interface OnActionListener {
		void onActionCompleted(String reVal);
	}
}
