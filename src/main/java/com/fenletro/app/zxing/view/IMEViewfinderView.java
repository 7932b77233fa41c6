package com.fenletro.app.zxing.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenletro.app.zxing.camera.IMECameraManager;
import com.google.zxing.ResultPoint;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle and marks the
 * points where the decoder thinks a code may be.
 */
public final class IMEViewfinderView extends View {

  private static final int MASK_COLOR = 0x60000000;
  private static final int POINT_COLOR = 0xC0FFBD21;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

  public IMEViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    IMECameraManager manager = IMECameraManager.get();
    if (manager == null || manager.getFramingRectInPreview() == null) {
      return;
    }
    // The preview is stretched over this view, so preview pixels scale to view pixels.
    Rect inPreview = manager.getFramingRectInPreview();
    Point preview = manager.getPreviewResolution();
    float scaleX = getWidth() / (float) preview.x;
    float scaleY = getHeight() / (float) preview.y;
    float left = inPreview.left * scaleX;
    float top = inPreview.top * scaleY;
    float right = inPreview.right * scaleX;
    float bottom = inPreview.bottom * scaleY;
    int width = getWidth();
    int height = getHeight();

    paint.setColor(MASK_COLOR);
    canvas.drawRect(0, 0, width, top, paint);
    canvas.drawRect(0, top, left, bottom, paint);
    canvas.drawRect(right, top, width, bottom, paint);
    canvas.drawRect(0, bottom, width, height, paint);

    // Points are in pixels of the framing rectangle's part of the preview frame.
    paint.setColor(POINT_COLOR);
    synchronized (possibleResultPoints) {
      for (ResultPoint point : possibleResultPoints) {
        canvas.drawCircle(left + point.getX() * scaleX, top + point.getY() * scaleY, 6.0f, paint);
      }
      possibleResultPoints.clear();
    }
  }

  /** Clears the marked points and redraws. */
  public void drawViewfinder() {
    synchronized (possibleResultPoints) {
      possibleResultPoints.clear();
    }
    invalidate();
  }

  /** May be called from the decode thread. */
  public void addPossibleResultPoint(ResultPoint point) {
    synchronized (possibleResultPoints) {
      possibleResultPoints.add(point);
    }
    postInvalidate();
  }

}
