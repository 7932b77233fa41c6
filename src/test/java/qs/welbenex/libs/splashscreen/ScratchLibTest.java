package qs.welbenex.libs.splashscreen;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import qs.welbenex.libs.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchLibTest {
	@Test
	public void t() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "s.png");
		Uri u = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = a.getContentResolver().query(u, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		System.err.println("U " + u + " F " + f);
		System.err.println("URI " + AlbumUtil.getImageContentUri(a, f));
		android.view.View vv = android.view.LayoutInflater.from(a).inflate(qs.welbenex.libs.R.layout.splashscreen, null);
		android.widget.ImageView iv = new android.widget.ImageView(a);
		iv.setImageURI(AlbumUtil.getImageContentUri(a, f));
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) vv.findViewById(qs.welbenex.libs.R.id.viewpager);
		vp.setAdapter(new MyPagerAdapter(java.util.Arrays.asList((android.view.View) iv), a));
		System.err.println("OK");
	}
}
