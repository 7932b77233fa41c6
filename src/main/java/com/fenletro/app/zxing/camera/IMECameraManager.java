package com.fenletro.app.zxing.camera;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Owns the one camera of the scanner: opens it on a preview surface, hands single preview frames
 * to a handler, and switches the torch. Create it with {@link #init(Context)} before {@link #get()}.
 */
public final class IMECameraManager {

  private static IMECameraManager cameraManager;

  private final Context context;
  private Camera camera;
  private Point previewResolution;
  private Rect framingRectInPreview;
  private boolean previewing;
  private Handler previewHandler;
  private int previewMessage;

  /** Delivers the next frame once to the handler asked for in requestPreviewFrame. */
  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera theCamera) {
      Handler handler = previewHandler;
      previewHandler = null;
      if (handler != null && previewResolution != null) {
        handler.obtainMessage(previewMessage, previewResolution.x, previewResolution.y, data)
            .sendToTarget();
      }
    }
  };

  private IMECameraManager(Context context) {
    this.context = context;
  }

  /** Creates the manager the first time; later calls keep the existing one. */
  public static void init(Context context) {
    if (cameraManager == null) {
      cameraManager = new IMECameraManager(context);
    }
  }

  public static IMECameraManager get() {
    return cameraManager;
  }

  /**
   * Opens the camera if it is not open yet and shows its preview on the holder's surface.
   *
   * @throws IOException when there is no camera or the surface can't take the preview
   */
  public void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      Camera theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException("No back-facing camera");
      }
      try {
        configure(theCamera);
      } catch (RuntimeException e) {
        theCamera.release();
        throw e;
      }
      camera = theCamera;
    }
    camera.setPreviewDisplay(holder);
  }

  /** Picks the supported preview size nearest the screen and a continuous focus mode. */
  private void configure(Camera theCamera) {
    Camera.Parameters parameters = theCamera.getParameters();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
    int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
    Camera.Size best = parameters.getPreviewSize();
    int bestDiff = Integer.MAX_VALUE;
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
        if (diff < bestDiff) {
          bestDiff = diff;
          best = size;
        }
      }
    }
    parameters.setPreviewSize(best.width, best.height);
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes != null
        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    theCamera.setParameters(parameters);
    previewResolution = new Point(best.width, best.height);
    int width = best.width * 3 / 4;
    int height = best.height * 3 / 4;
    int left = (best.width - width) / 2;
    int top = (best.height - height) / 2;
    framingRectInPreview = new Rect(left, top, left + width, top + height);
  }

  /** Stops the preview and releases the camera; nothing happens when it is not open. */
  public void closeDriver() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
    }
  }

  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  /** Stops the preview; a frame asked for before is no longer delivered. */
  public void stopPreview() {
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
    previewHandler = null;
  }

  /**
   * Asks for one preview frame. It arrives at the handler as message {@code what} with the frame
   * in obj and the preview width and height in arg1 and arg2.
   */
  public void requestPreviewFrame(Handler handler, int what) {
    if (camera != null && previewing) {
      previewHandler = handler;
      previewMessage = what;
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /** The part of the preview that is decoded, in preview pixels; null before the camera opened. */
  public Rect getFramingRectInPreview() {
    return framingRectInPreview;
  }

  /** The preview size in pixels; null before the camera opened. */
  public Point getPreviewResolution() {
    return previewResolution;
  }

  /** The framing rectangle of a YUV (NV21) preview frame as a luminance source. */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = framingRectInPreview;
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
        rect.height(), false);
  }

  public void openLight() {
    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
  }

  public void offLight() {
    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
  }

  /** Does nothing when no camera is open or the camera has no flash. */
  private void setFlashMode(String mode) {
    if (camera != null) {
      Camera.Parameters parameters = camera.getParameters();
      if (parameters.getSupportedFlashModes() != null) {
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
      }
    }
  }

}
