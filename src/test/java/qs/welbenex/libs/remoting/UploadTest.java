/*
 * Uploads a text file and a PNG as multipart through Upload to a local server that keeps the
 * request body and answers "saved", or 500 on /fail. upload() builds the request JSON from form
 * fields under "param", the URL and "file", which may be one path or an array, then idles the main
 * looper until a callback. The body is searched for field and file parts and for the picture's
 * JPEG form.
 */
package qs.welbenex.libs.remoting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * Written on the server's thread and read on the test thread.
	 */
	private volatile String body;
	private String reply;

	private void upload(String url, Object file) throws Exception {
		reply = null;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new Upload(a, new Upload.OnActionListener() {
			public void onActionCompleted(String reVal) { reply = reVal; }
			public void onActionError() { reply = "error"; }
		}).doRequest(JSONObject.parseObject("{\"param\":{\"name\":\"张三\"}}").fluentPut("url", url).fluentPut("file", file));
		for (int i = 0; i < 300 && reply == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postsFieldsAndFilesThenReportsServerError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Decoded as UTF-8 so the Chinese field value can be found.
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = "saved".getBytes();
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			File txt = Utils.getFile("txt");
			Files.write(txt.toPath(), "hello".getBytes());
			File png = Utils.getFile("png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			upload(url + "/up", new JSONArray().fluentAdd(txt.getPath()).fluentAdd("file://" + png.getPath()));
			assertEquals("saved", reply);
			assertTrue(body, body.contains("name=\"name\"") && body.contains("张三"));
			// Each file goes out as a part named "upfile" carrying its own file name.
			assertTrue(body, body.contains("name=\"upfile\"; filename=\"" + txt.getName() + "\"") && body.contains("hello"));
			// The JPEG marker is searched only after the PNG's part header, so it belongs to that
			// part.
			int at = body.indexOf("name=\"upfile\"; filename=\"" + png.getName() + "\"");
			assertTrue(body, at > 0 && body.indexOf("JFIF", at) > 0); // the picture was re-encoded as JPEG

			// A single path string instead of an array; the 500 must reach onActionError.
			upload(url + "/fail", txt.getPath());
			assertEquals("error", reply);
		} finally {
			server.stop(0);
		}
	}
}
