/*
 * Drives QrcodeCaptureActivity in Robolectric with native graphics, so real bitmaps can be encoded
 * and decoded. surfaceCreated fires the preview surface's callbacks, waits for the decode handler
 * and returns the camera held by the IMECameraManager singleton. The tests check that the torch
 * toggles and that pausing releases the camera while resuming opens a new one. They also check
 * that a preview frame carrying a QR code finishes the activity with that text as the code extra.
 * Last, a picked picture is decoded, with a toast for a picture without a code or a path that does
 * not exist.
 */
package qs.welbenex.libs.qrcode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.fenletro.app.zxing.camera.IMECameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import qs.welbenex.libs.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeCaptureActivityTest {
  private ActivityController<QrcodeCaptureActivity> controller;
  private QrcodeCaptureActivity activity;

  @Before
  public void setUp() {
    controller = Robolectric.buildActivity(QrcodeCaptureActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // Some tests finish or destroy the activity themselves. Tearing down only otherwise avoids
    // destroying twice, and pausing releases the shared camera.
    if (!activity.isDestroyed()) controller.pause().stop().destroy();
  }

  private void loop(BooleanSupplier done) throws Exception {
    // Up to 250 rounds of 20 ms. Unlike LoadAttachmentTest.await it asserts nothing, so callers
    // check afterwards.
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
  }

  private Camera camera() {
    // The manager keeps the camera in a private field, so it is read by reflection.
    return ReflectionHelpers.getField(IMECameraManager.get(), "camera");
  }

  private Camera surfaceCreated() throws Exception {
    FakeSurfaceHolder holder =
        shadowOf((SurfaceView) activity.findViewById(R.id.qrcode_preview_view)).getFakeSurfaceHolder();
    // The fake holder's callbacks are invoked directly, as the system would when the surface
    // appears, which opens the camera.
    for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
    // Polls until the decode handler exists.
    loop(() -> activity.getHandler() != null);
    assertNotNull(activity.getHandler());
    return camera();
  }

  private static BitMatrix qr(String text) throws Exception {
    // A 120x120 matrix fits inside the preview and inside the 200x200 picture: drawn at offset 40,
    // it spans 40 to 160.
    return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
  }

  private void assertResult(String code) {
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(code, shadowOf(activity).getResultIntent().getStringExtra("code"));
  }

  @Test
  public void lightAndLifecycleDriveTheCamera() throws Exception {
    Camera camera = surfaceCreated();
    assertTrue(shadowOf(camera).isPreviewing());
    activity.findViewById(R.id.qrcode_scan_tv_led).performClick();
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    activity.findViewById(R.id.qrcode_scan_tv_led).performClick();
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

    controller.pause();
    assertTrue(shadowOf(camera).isReleased());
    assertNull(activity.getHandler());
    controller.resume(); // the surface still exists: the camera opens again at once
    Camera again = camera();
    // A different object shows the camera was opened anew rather than reused.
    assertNotSame(camera, again);
    assertTrue(shadowOf(again).isPreviewing());
    controller.destroy();
    assertTrue(shadowOf(again).isReleased());
  }

  @Test
  public void previewFrameWithCodeFinishesWithIt() throws Exception {
    Camera camera = surfaceCreated();
    Camera.Size size = camera.getParameters().getPreviewSize();
    // A 4:2:0 frame holds width*height luminance bytes plus half as many chroma bytes, hence *3/2.
    // Filling with 255 gives a white picture.
    byte[] blank = new byte[size.width * size.height * 3 / 2];
    Arrays.fill(blank, (byte) 255);
    byte[] frame = blank.clone();
    BitMatrix m = qr("frame code");
    // Centres the code; for example, a 480-wide preview and a 120-wide code give left = 180.
    int left = (size.width - m.getWidth()) / 2, top = (size.height - m.getHeight()) / 2;
    for (int y = 0; y < m.getHeight(); y++)
      for (int x = 0; x < m.getWidth(); x++)
        if (m.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
    // A frame without a code must ask for the next frame, or the code frame is never delivered.
    shadowOf(camera).invokePreviewCallback(blank);
    // Re-sends the code frame each round until the activity finishes, in case it has not yet asked
    // for the next frame.
    loop(() -> {
      shadowOf(camera).invokePreviewCallback(frame);
      return activity.isFinishing();
    });
    assertResult("frame code");
  }

  private void pick(String path) {
    // Tapping the photo button starts the picker, whose intent is answered with a content URI
    // under the pics authority.
    activity.findViewById(R.id.qrcode_scan_tv_photo).performClick();
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
        Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics" + path)));
  }

  private String png(BitMatrix m) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    // White background with the code drawn in black at offset 40; when m is null the picture stays
    // blank.
    bitmap.eraseColor(0xFFFFFFFF);
    for (int y = 0; m != null && y < m.getHeight(); y++)
      for (int x = 0; x < m.getWidth(); x++)
        if (m.get(x, y)) bitmap.setPixel(x + 40, y + 40, 0xFF000000);
    File file = File.createTempFile("pic", ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  @Test
  public void pickedPictureIsDecoded() throws Exception {
    // Answers any query with the URI's path in the _data column, so the picked URI resolves to the
    // file path given to pick.
    ShadowContentResolver.registerProviderInternal("pics", new ContentProvider() {
      public boolean onCreate() { return true; }
      public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(new String[] {"_data"});
        c.addRow(new Object[] {u.getPath()});
        return c;
      }
      public String getType(Uri u) { return null; }
      public Uri insert(Uri u, ContentValues v) { return null; }
      public int delete(Uri u, String s, String[] a) { return 0; }
      public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    });
    ShadowToast.reset();
    pick(png(null)); // no code in it
    // Each failed decode shows one toast; waiting for it keeps the two failures apart.
    loop(() -> ShadowToast.shownToastCount() == 1);
    pick("/no/such/picture.png");
    loop(() -> ShadowToast.shownToastCount() == 2);
    assertEquals(2, ShadowToast.shownToastCount());
    // Both failure cases give the same message, and neither finishes the activity.
    assertEquals("扫描二维码错误！", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    pick(png(qr("picture code")));
    loop(activity::isFinishing);
    assertResult("picture code");
  }
}
