/*
 * Encodes a recording to MP3 off the UI thread for ConvertAudioRecord. The arguments are the type,
 * then the source path; only the MP3 type is handled, and any other type yields null.
 */
package qs.welbenex.libs.remoting;

import android.os.AsyncTask;

import com.zc.RecordDemo.Mp3Conveter;

import java.io.File;

import qs.welbenex.libs.util.Utils;

/**
 * 后台转码，后台线程
 *
 */
public class ConvertBusinessTask extends AsyncTask<String, Integer, String> {

	private ConvertAudioRecord callBack = null; // 回掉接口
	private Mp3Conveter mConveter=null; //转码工具

	public ConvertBusinessTask(ConvertAudioRecord callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String fileName = null;
		try {
			String type = params[0];
			String path = params[1]; //文件名
			if (ConvertAudioRecord.MP3.equals(type)) {
				mConveter = new Mp3Conveter();
				File mEncodedFile = Utils.getFile("mp3");
				mConveter.encodeFile(path,mEncodedFile.getAbsolutePath()); // 转码
				// The source is deleted only after encodeFile returns normally; if encoding
				// throws, the source stays and null is returned.
				new File(path).delete(); // 删除源文件
				fileName = mEncodedFile.getAbsolutePath();
			}
		} catch (Exception ex) {
			fileName = null;
		}
		return fileName;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result, from failure or an unknown type, is still passed on to doSuccess.
		if (callBack != null) {
			callBack.doSuccess(result);
		}
	}
}
