/*
 * Checks util helpers against the Robolectric application: the message store filtered by read
 * state, conversion between fastjson and org.json, picture sampling, encoding and copying, and the
 * digest and token helpers. uuids() flattens a message list into its uuids in order, so one string
 * shows both which messages a query returns and their order.
 */
package qs.welbenex.libs.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qs.welbenex.libs.App;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Application c = RuntimeEnvironment.getApplication();

	/**
	 * For example, the unread messages 1 and 3 give "13".
	 */
	private String uuids(String type) {
		JSONArray a = MessageUtils.getMessages(c, type);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.size(); i++) sb.append(a.getJSONObject(i).getString("uuid"));
		return sb.toString();
	}

	@Test
	public void messagesAreAddedListedMarkedAndDeleted() {
		Utils.setLocalStorage(c, "TAGS", "user1");
		for (String m : new String[] {"1:unread", "2:read", "3:unread"}) {
			MessageUtils.addMessage(c, new JSONObject().fluentPut("uuid", m.split(":")[0]).fluentPut("state", m.split(":")[1]));
		}
		assertEquals("123", uuids(null));
		assertEquals("2", uuids(MessageUtils.TYPE_READ));
		assertEquals("13", uuids(MessageUtils.TYPE_UNREAD));
		// Marking 1 read puts it in the read list, which keeps insertion order: "12".
		MessageUtils.setMessage(c, Arrays.asList("1"), MessageUtils.TYPE_READ);
		assertEquals("12", uuids(MessageUtils.TYPE_READ));
		MessageUtils.delMessage(c, Arrays.asList("2", "3"));
		assertEquals("1", uuids(MessageUtils.TYPE_ALL));
		// A null list deletes every message, after which the list is null, not empty.
		MessageUtils.delMessage(c, null);
		assertNull(MessageUtils.getMessages(c, MessageUtils.TYPE_ALL));
	}

	@Test
	public void jsonConvertsBothWaysNested() throws Exception {
		// Mixes a number, a string, a nested object and an array holding a number, a string, an
		// object and another array.
		JSONObject f = JSON.parseObject("{\"n\":1,\"s\":\"x\",\"o\":{\"a\":[1,\"y\",{\"b\":true},[2.5]]}}");
		org.json.JSONObject o = JSONUtil.toJSON(f);
		assertTrue(o.getJSONObject("o").getJSONArray("a").getJSONObject(2).getBoolean("b"));
		assertEquals(2.5, o.getJSONObject("o").getJSONArray("a").getJSONArray(3).getDouble(0), 0);
		// Converting back must give an object equal to the parsed one.
		assertEquals(f, JSONUtil.toJSON(o));
	}

	@Test
	public void picturesAreSampledEncodedAndCopied() throws Exception {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.outWidth = 4000; // landscape: the 480x800 box is turned to 800x480
		opt.outHeight = 3000;
		// The ratios are 3000/480 = 6.25 and 4000/800 = 5, and the expected 5 is the smaller one.
		assertEquals(5, PictureUtil.calculateInSampleSize(opt, 480, 800));
		opt.outWidth = 400;
		opt.outHeight = 700;
		// 400x700 already fits in 480x800, so no sampling: 1.
		assertEquals(1, PictureUtil.calculateInSampleSize(opt, 480, 800));

		File png = Utils.getFile("png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] jpeg = Base64.decode(PictureUtil.bitmapToString(png.getPath()), Base64.DEFAULT);
		// The decoded bytes start with the JPEG start-of-image marker FFD8, and the width stays
		// 40.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		String copy = PictureUtil.getFilePath("file://" + png.getPath());
		assertTrue(copy, copy.matches(Utils.getExternalStorageDirectory() + "/" + App.PATH_NAME + "/images/\\w{12}/" + png.getName()));
		assertEquals(30, BitmapFactory.decodeFile(copy).getHeight());
		// A plain path without a scheme comes back unchanged.
		assertEquals("/data/report.txt", PictureUtil.getFilePath("/data/report.txt"));
	}

	@Test
	public void securityDigests() {
		// Upper-case hex of the standard MD5 test input "abc".
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityUtil.MD5("abc"));
		// A fixed timestamp makes the token repeatable.
		assertEquals("7A19E4894582F2025737663DBB0F09D7", SecurityUtil.getToken("key", "secret", 1700000000L));
		// getTimestamp is in seconds, so it must fall between two clock readings divided by 1000.
		long before = System.currentTimeMillis() / 1000, t = SecurityUtil.getTimestamp();
		assertTrue(t >= before && t <= System.currentTimeMillis() / 1000);
	}
}
