package qs.welbenex.libs.qrcode;
import android.graphics.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.qrcode.QRCodeWriter;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZxScratchTest {
  @Test public void t() throws Exception {
    BitMatrix m = new QRCodeWriter().encode("picture code", BarcodeFormat.QR_CODE, 120, 120);
    Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFFFFFFFF);
    for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) bitmap.setPixel(x + 40, y + 40, 0xFF000000);
    File file = File.createTempFile("pic", ".png");
    try (FileOutputStream out = new FileOutputStream(file)) { System.out.println("compress " + bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)); }
    System.out.println("len " + file.length());
    Bitmap b = BitmapFactory.decodeFile(file.getPath());
    System.out.println("b " + b + " " + (b == null ? "" : b.getWidth() + "x" + b.getHeight() + " px " + Integer.toHexString(b.getPixel(0,0)) + " " + Integer.toHexString(b.getPixel(40,40))));
    int w = b.getWidth(), h = b.getHeight(); int[] px = new int[w*h]; b.getPixels(px,0,w,0,0,w,h);
    try { System.out.println("res " + new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w,h,px))))); } catch (Exception e) { e.printStackTrace(System.out); }
  }
}
