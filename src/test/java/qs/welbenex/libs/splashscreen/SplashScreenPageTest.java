package qs.welbenex.libs.splashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qs.welbenex.libs.R;
import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenPageTest {

	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	private SplashScreenPage load(String config) {
		Utils.setLocalStorage(a, "$SplashScreen$", config);
		SplashScreenPage page = new SplashScreenPage(a, 0);
		page.loadPage();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	// Robolectric's media provider (Android 11+ rules) refuses AlbumUtil's insert of _data, which a
	// targetSdk 28 app may do on a device; so the pictures are put into the media store first.
	private String png() throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "s.png");
		Uri u = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = a.getContentResolver().query(u, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	private int visibility(Dialog d, int id) {
		return d.findViewById(id).getVisibility();
	}

	@Test
	public void showsPagerAndWaitPageThenCloses() throws Exception {
		String imgs = "[\"" + png() + "\",\"" + png() + "\"]";
		SplashScreenPage page = load("{\"IMGS\":" + imgs + ",\"CanSkip\":\"true\",\"IsWait\":\"true\"}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, visibility(d, R.id.default_splashscreen_001));
		assertEquals("版本号 : 1.0.0", ((TextView) d.findViewById(R.id.tv_version)).getText().toString());

		d.findViewById(R.id.btn_skip).performClick();
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.GONE, visibility(d, R.id.btn_skip));
		assertTrue(d.isShowing()); // the wait page stays until close()
		page.close();
		assertEquals(View.GONE, visibility(d, R.id.default_splashscreen_001));
		assertEquals(View.GONE, visibility(d, R.id.default_splashscreen_002));
		assertFalse(d.isShowing());
		assertEquals("false", Utils.getLocalStorage(a, "$SPLASHSCREEN_ISFIRST$"));

		// Not the first launch any more: the images show only until ExpiryDate; a tap on the last one closes.
		load("{\"IMGS\":" + imgs + ",\"ExpiryDate\":\"2999-01-01\"}");
		d = ShadowDialog.getLatestDialog();
		pager = (ViewPager) d.findViewById(R.id.viewpager);
		assertTrue(d.isShowing());
		assertEquals(View.GONE, visibility(d, R.id.btn_skip)); // no CanSkip
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
		}
		last.performClick();
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(d.isShowing());
	}

	@Test
	public void missingImageShowsNoPager() throws Exception {
		load("{\"IMGS\":[\"" + png() + "\",\"/sdcard/none.png\"],\"ExpiryDate\":\"2999-01-01\",\"IsWait\":\"true\"}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.GONE, visibility(d, R.id.viewpager));
		assertEquals(View.VISIBLE, visibility(d, R.id.default_splashscreen_001));
	}
}
