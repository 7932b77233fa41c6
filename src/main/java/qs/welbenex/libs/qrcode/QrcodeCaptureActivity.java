/*
 * Runs a camera screen that scans a QR code or barcode and returns its text to the calling
 * activity, with a gallery picker and a torch toggle. Each onResume shows a wait indicator and
 * prepares the camera. If the preview surface already exists, the camera opens at once. Otherwise
 * a surface callback waits for surfaceCreated and then a short QrcodeLoading delay before opening
 * it. Live decodes arrive in handleDecode, and gallery images are decoded by QrcodeTasking, whose
 * callbacks land here. Both paths meet in onResultHandler, which returns the text in the "code"
 * extra, while onPause and onDestroy quit the handler and close the camera driver.
 */
package qs.welbenex.libs.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.fenletro.app.zxing.camera.IMECameraManager;
import com.fenletro.app.zxing.decoding.IMECaptureActivityHandler;
import com.fenletro.app.zxing.decoding.InactivityTimer;
import com.fenletro.app.zxing.view.IMEViewfinderView;

import qs.welbenex.libs.R;
import qs.welbenex.libs.fragment.BaseActivity;
import qs.welbenex.libs.progress.Wait;
import qs.welbenex.libs.util.StringUtil;

/**
 * 手机自带二维码扫描<br/>
 * <br/>
 * 1、调取相册/拍照获取<br/>
 * 2、开灯功能
 * 
 */
public class QrcodeCaptureActivity extends BaseActivity implements View.OnClickListener,
		QrcodeTasking.OnScanningActionListener {
	/**
	 * Request code for the gallery chooser; onActivityResult only acts on results carrying it.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Decoding handler created by initCamera after the driver opens; null while the camera is
	 * closed, and handed to the decoding classes through getHandler.
	 */
	private IMECaptureActivityHandler handler;
	private IMEViewfinderView viewfinderView;
	/**
	 * True while the preview surface exists, so doInit can open the camera directly instead of
	 * waiting for surfaceCreated; cleared in surfaceDestroyed.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	/**
	 * Mirrors the last successful torch call; reset on pause because onPause turns the light off.
	 */
	private boolean led_is_open = false;
	// 轻敲
	private ImageView qrcode_scan_tv_code = null;
	private ImageView qrcode_scan_tv_photo = null;
	private ImageView qrcode_scan_tv_led = null;
	/**
	 * Lets the anonymous surface callback pass this activity to QrcodeLoading.
	 */
	private Activity mActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.customStyle(R.layout.qrcode_scan, "二维码/条形码", true);
		this.mActivity = this;
		this.viewfinderView = findViewById(R.id.qrcode_viewfinder_view);
		this.qrcode_scan_tv_code = findViewById(R.id.qrcode_scan_tv_code);
		this.qrcode_scan_tv_photo = findViewById(R.id.qrcode_scan_tv_photo);
		this.qrcode_scan_tv_led = findViewById(R.id.qrcode_scan_tv_led);
		this.qrcode_scan_tv_code.setOnClickListener(this);
		this.qrcode_scan_tv_photo.setOnClickListener(this);
		this.qrcode_scan_tv_led.setOnClickListener(this);
		this.hasSurface = false;

		// Must run before any IMECameraManager.get() call, which doInit, onPause and onDestroy all
		// make.
		IMECameraManager.init(getApplication());
		this.inactivityTimer = new InactivityTimer(QrcodeCaptureActivity.this);
		// Hidden until initCamera opens the driver, so the frame is never drawn over a closed
		// camera.
		viewfinderView.setVisibility(View.GONE);
	}

	private void load() {
		// The indicator is stopped once initCamera has been tried, either directly in doInit or
		// inside the delayed surface callback.
		Wait.sharedInstance().start(this, null);
		this.doInit();
	}

	private void doInit() {
		// Turns the torch off and quits any handler left from an earlier run before initCamera
		// creates a new one.
		IMECameraManager.get().offLight();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		SurfaceView surfaceView = findViewById(R.id.qrcode_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
			Wait.sharedInstance().stop();
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(final SurfaceHolder holder) {
					// The camera is opened only after QrcodeLoading's half-second background delay
					// completes back on the UI thread.
					QrcodeLoading loading = new QrcodeLoading(mActivity,
							new QrcodeLoading.OnActionListener() {

								@Override
								public void onActionCompleted() {

									if (!hasSurface) {
										hasSurface = true;
										initCamera(holder);
									}

									initCamera(holder);
									Wait.sharedInstance().stop();
								}

							});
					loading.doRequest();

				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// Marks the surface gone so the next doInit waits for a new one, and detaches
					// this callback because doInit installs a fresh one.
					hasSurface = false;
					holder.removeCallback(this);

				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {

				}
			});
			// Matters only on older platforms; newer releases ignore this type setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.load();
	}

	@Override
	protected void onPause() {
		Wait.sharedInstance().stop();
		IMECameraManager.get().offLight();
		led_is_open = false;
		// The handler is quit before closeDriver so decoding stops before the camera is released.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		IMECameraManager.get().closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Wait.sharedInstance().stop();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (inactivityTimer != null)
			inactivityTimer.shutdown();
		IMECameraManager.get().offLight();
		IMECameraManager.get().closeDriver();
		super.onDestroy();
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Resets the inactivity timer, then passes the decoded text on; onResultHandler ignores
		// the bitmap.
		inactivityTimer.onActivity();
		String resultString = rawResult.getText();
		this.onResultHandler(resultString, barcode);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// On failure the method returns early, leaving the handler unset and the viewfinder
			// hidden; the caller still stops the wait indicator.
			IMECameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			return;
		}
		// Reuses an existing handler so repeated calls keep a single decoding handler.
		if (handler == null) {
			handler = new IMECaptureActivityHandler(QrcodeCaptureActivity.this,
					null, null);
		}
		viewfinderView.setVisibility(View.VISIBLE);
	}

	public IMEViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qrcode_scan_tv_code) {

		} else if (v.getId() == R.id.qrcode_scan_tv_photo) {
			// Lets the user pick any image through a chooser; the pick returns to onActivityResult
			// with REQUEST_CODE.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
			innerIntent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
			this.startActivityForResult(wrapperIntent, REQUEST_CODE);
		} else if (v.getId() == R.id.qrcode_scan_tv_led) {
			try {
				// If openLight or offLight throws, the torch is treated as off.
				if (led_is_open) {
					IMECameraManager.get().offLight();
					led_is_open = false;
				} else {
					IMECameraManager.get().openLight();
					led_is_open = true;
				}
			} catch (Exception e) {
				led_is_open = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				Cursor cursor = null;
				try {
					String photo_path;
					// Resolves the picked content URI to a file path through the "_data" column;
					// photo_path stays null when the cursor has no rows.
					cursor = this.getContentResolver().query(data.getData(),
							null, null, null, null);
					photo_path = null;
					if (cursor.moveToFirst()) {
						photo_path = cursor.getString(cursor
								.getColumnIndex("_data"));
					}
					cursor.close();
					// Decoding runs in QrcodeTasking, which reports to onScanningActionCompleted
					// or onScanningActionFailed on this activity.
					QrcodeTasking qrcodeTask = new QrcodeTasking(
							QrcodeCaptureActivity.this);
					qrcodeTask.setOnScanningActionListener(this);
					qrcodeTask.doRequest(photo_path);
				} catch (Exception e) {
					// Any exception here, such as a null cursor, shows the error toast instead of
					// crashing.
					Toast.makeText(QrcodeCaptureActivity.this, "扫描二维码错误！",
							Toast.LENGTH_SHORT).show();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				break;

			default:
				break;
			}
		}
	}

	private void onResultHandler(String resultString, Bitmap bitmap) {

		// When StringUtil.isNull reports no text, an error toast shows and scanning stays open;
		// otherwise the text goes back as the "code" extra and the activity closes.
		if (StringUtil.isNull(resultString)) {
			Toast.makeText(QrcodeCaptureActivity.this, "扫描二维码错误！",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent data = new Intent();
			data.putExtra("code", resultString);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onScanningActionCompleted(String result) {
		// Gallery results carry no bitmap, so null is passed.
		this.onResultHandler(result, null);
	}

	@Override
	public void onScanningActionFailed() {
		Toast.makeText(QrcodeCaptureActivity.this, "扫描二维码错误！",
				Toast.LENGTH_SHORT).show();

	}
}
