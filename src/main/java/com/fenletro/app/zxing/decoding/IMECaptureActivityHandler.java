package com.fenletro.app.zxing.decoding;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenletro.app.zxing.camera.IMECameraManager;
import com.fenletro.app.zxing.view.IMEViewfinderResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import qs.welbenex.libs.qrcode.QrcodeCaptureActivity;

/**
 * Runs the scanning loop of {@link QrcodeCaptureActivity} on the main thread: preview frames go to
 * a decode thread with its own looper, a frame without a code asks for the next frame, and a
 * decoded code goes to the activity.
 */
public final class IMECaptureActivityHandler extends Handler {

  private static final int DECODE = 1;
  private static final int DECODE_SUCCEEDED = 2;
  private static final int DECODE_FAILED = 3;
  private static final String BARCODE_BITMAP = "barcode_bitmap";

  private final QrcodeCaptureActivity activity;
  private final HandlerThread decodeThread;
  private final Handler decodeHandler;
  private final MultiFormatReader reader;
  private boolean running;

  /**
   * Starts the decode thread and the preview, and asks for the first frame.
   *
   * @param decodeFormats formats to look for; null means QR code and the common 1D bar codes
   * @param characterSet character set of the codes' text; null lets zxing guess it
   */
  public IMECaptureActivityHandler(QrcodeCaptureActivity activity,
      Collection<BarcodeFormat> decodeFormats, String characterSet) {
    super(Looper.getMainLooper());
    this.activity = activity;
    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
          BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
          BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
        new IMEViewfinderResultPointCallback(activity.getViewfinderView()));
    reader = new MultiFormatReader();
    reader.setHints(hints);

    decodeThread = new HandlerThread("decode");
    decodeThread.start();
    decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
        if (message.what == DECODE) {
          decode((byte[]) message.obj, message.arg1, message.arg2);
        }
        return true;
      }
    });

    running = true;
    IMECameraManager.get().startPreview();
    restartPreviewAndDecode();
  }

  /** On the decode thread: tells this handler whether the frame held a code. */
  private void decode(byte[] data, int width, int height) {
    PlanarYUVLuminanceSource source =
        IMECameraManager.get().buildLuminanceSource(data, width, height);
    Result result = null;
    try {
      result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // no code in this frame
    } finally {
      reader.reset();
    }
    if (result == null) {
      obtainMessage(DECODE_FAILED).sendToTarget();
      return;
    }
    Message message = obtainMessage(DECODE_SUCCEEDED, result);
    Bundle bundle = new Bundle();
    bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
    message.setData(bundle);
    message.sendToTarget();
  }

  @Override
  public void handleMessage(Message message) {
    if (!running) {
      return;
    }
    if (message.what == DECODE_SUCCEEDED) {
      Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
      activity.handleDecode((Result) message.obj, barcode);
      // The activity keeps scanning when it did not accept the result.
      if (!activity.isFinishing()) {
        restartPreviewAndDecode();
      }
    } else if (message.what == DECODE_FAILED) {
      IMECameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }
  }

  private void restartPreviewAndDecode() {
    IMECameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    activity.drawViewfinder();
  }

  /** Stops the preview and the decode thread, waiting until the thread has ended. */
  public void quitSynchronously() {
    running = false;
    IMECameraManager.get().stopPreview();
    decodeThread.quit();
    try {
      decodeThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    removeMessages(DECODE_SUCCEEDED);
    removeMessages(DECODE_FAILED);
  }

}
