/*
 * Shows SplashScreenPage for configs stored under the local storage key, each load building a
 * page, idling the main looper and taking the dialog it shows. It covers a first launch with
 * CanSkip and IsWait, a later launch shown only because of an ExpiryDate, and a config with a
 * missing picture. png() makes real image files in the media store for the configs to name.
 */
package qs.welbenex.libs.splashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qs.welbenex.libs.R;
import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenPageTest {

	/**
	 * One activity for the whole test keeps local storage between loads, which the first-launch
	 * flag depends on.
	 */
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	private Dialog d;

	private SplashScreenPage load(String config) {
		Utils.setLocalStorage(a, "$SplashScreen$", config);
		SplashScreenPage page = new SplashScreenPage(a, 0);
		page.loadPage();
		shadowOf(Looper.getMainLooper()).idle();
		// The page is shown in a dialog, so the latest dialog is the one just opened.
		d = ShadowDialog.getLatestDialog();
		return page;
	}

	private int shown(int id) {
		return d.findViewById(id).getVisibility();
	}

	// Robolectric's media provider refuses AlbumUtil's insert of _data (allowed on a device for
	// targetSdk 28), so the pictures are put into the media store first.
	private String png() throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "s.png");
		// The insert returns the new entry's URI, and querying its DATA column gives the file path
		// the provider assigned.
		Cursor c = a.getContentResolver().query(a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v),
				new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		// The assigned directory may not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	@Test
	public void showsPagerAndWaitPageThenClosesAndNoPagerForMissingPicture() throws Exception {
		// Two separate media entries, so the pager expects two pages.
		String imgs = "{\"IMGS\":[\"" + png() + "\",\"" + png() + "\"],";
		SplashScreenPage page = load(imgs + "\"CanSkip\":\"true\",\"IsWait\":\"true\"}");
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
		assertTrue(d.isShowing());
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, shown(R.id.default_splashscreen_001));
		assertEquals("版本号 : 1.0.0", ((TextView) d.findViewById(R.id.tv_version)).getText().toString());

		// With IsWait, skipping hides the pager and the skip button but the wait page stays.
		d.findViewById(R.id.btn_skip).performClick();
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.GONE, shown(R.id.btn_skip));
		assertTrue(d.isShowing()); // the wait page stays until close()
		page.close();
		assertEquals(View.GONE, shown(R.id.default_splashscreen_001));
		assertFalse(d.isShowing());
		// Closing the first show stores "false", so the next load is not a first launch.
		assertEquals("false", Utils.getLocalStorage(a, "$SPLASHSCREEN_ISFIRST$"));

		// Not the first launch: only an ExpiryDate shows the pictures; a tap on the last one closes.
		load(imgs + "\"ExpiryDate\":\"2999-01-01\"}");
		pager = (ViewPager) d.findViewById(R.id.viewpager);
		assertTrue(d.isShowing());
		assertEquals(View.GONE, shown(R.id.btn_skip)); // no CanSkip
		// Moves to the last page and idles so the pager lays out its pages.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager also holds neighbouring pages as children, so every child with a click
		// listener is clicked.
		for (int i = pager.getChildCount() - 1; i >= 0; i--) {
			if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
		}
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(d.isShowing());

		// A picture that is missing shows no pager.
		load("{\"IMGS\":[\"" + png() + "\",\"/sdcard/none.png\"],\"ExpiryDate\":\"2999-01-01\",\"IsWait\":\"true\"}");
		assertTrue(d.isShowing());
		assertEquals(View.GONE, shown(R.id.viewpager));
		assertEquals(View.VISIBLE, shown(R.id.default_splashscreen_001));
	}
}
