package qs.welbenex.libs.qrcode;

import java.util.EnumMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes the QR or bar code in the picture file given to execute, off the UI thread. The text
 * goes to QrcodeTasking.onSuccess; a picture without a code, or a file that can't be read, goes
 * to QrcodeTasking.onError.
 */
public class QrcodeTask extends AsyncTask<String, Integer, String> {
	private QrcodeTasking callBack = null;

	public QrcodeTask(QrcodeTasking callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			bitmap.recycle();
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
					DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
							width, height, pixels))), hints).getText();
		} catch (Exception e) {
			// no code in the picture, or the picture can't be read
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			callBack.onError();
		} else {
			callBack.onSuccess(result);
		}
	}

}
