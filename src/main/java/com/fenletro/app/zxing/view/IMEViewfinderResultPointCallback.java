package com.fenletro.app.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Callback which passes each possible result point it is given on to an {@link IMEViewfinderView}.
 */
public final class IMEViewfinderResultPointCallback implements ResultPointCallback {

  private final IMEViewfinderView viewfinderView;

  /**
   * Holds one view for the callback's whole life; every point reported during decoding goes to
   * that same view.
   */
  public IMEViewfinderResultPointCallback(IMEViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
