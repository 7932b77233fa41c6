/*
 * Checks AutoUpdateEx against a local server. A check request gets JSON whose NeetUpdate comes
 * from need and whose Url points back at /app.apk, which returns the bytes APK; /fail answers 500.
 * update() builds a fresh MainActivity, runs the check, pumps the main looper until a dialog or
 * toast appears and optionally clicks a button. The tests cover a forced update that deletes the
 * old saved APK, downloads and opens the new one for install and finishes, and a declined forced
 * update that also finishes. They also cover a declined optional update that keeps the activity,
 * an up-to-date reply and a failed request.
 */
package com.welbenex.nbzj.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.welbenex.nbzj.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import qs.welbenex.libs.App;
import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateExTest {

	private HttpServer server;
	/**
	 * Written by the test thread and read on the server thread, hence volatile; query keeps the
	 * last check request's query string.
	 */
	private volatile String url, query, need;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Only check requests record their query, so the APK download does not overwrite it.
			boolean apk = ex.getRequestURI().getPath().equals("/app.apk");
			if (!apk) query = ex.getRequestURI().getQuery();
			// For example, need "true" gives
			// {"Data":{"NeetUpdate":"true","Url":"<server>/app.apk"}}.
			byte[] out = (apk ? "APK" : "{\"Data\":{\"NeetUpdate\":\"" + need + "\",\"Url\":\"" + url + "/app.apk\"}}").getBytes();
			// A 500 still carries the JSON body; the failure test expects the
			// communication-failure toast anyway.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** FileProvider keeps the storage root of the first test that used it; each test has its own. */
	@Before
	@After
	public void forgetFileProviderRoots() throws Exception {
		// Running both before and after each test clears the static cache on either side of it.
		Field f = FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	/** Runs update() on a new activity until it asks or toasts; answers the question with button, if any. */
	private Activity update(String reply, Object data, boolean showWait, String path, int button) throws Exception {
		need = reply;
		// Reset first so the loop waits for this run's own dialog or toast, not one left from
		// before.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// data may be a JSONObject or a ready query string; in the first test both yield the query
		// a=1&b=2.
		new AutoUpdateEx(a, url + path, data, showWait).update();
		// At most 500 rounds of 20 ms.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A button of 0 means the run ends in a toast, with nothing to answer.
		if (button != 0) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private String asked() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void mustUpdateDownloadsAndInstallsOrExits() throws Exception {
		File old = File.createTempFile("old", ".apk");
		// Path of an older APK saved under UPDATE_APP, which the forced update must delete.
		Utils.setLocalStorage(RuntimeEnvironment.getApplication(), App.UPDATE_APP, old.getPath());
		Activity a = update("true", new JSONObject().fluentPut("a", 1).fluentPut("b", "2"), true, "/check", AlertDialog.BUTTON_POSITIVE);
		assertEquals("a=1&b=2", query);
		assertEquals("检测到新版本，请确认更新？", asked());
		assertFalse(old.exists());
		Intent i = null;
		for (int n = 0; n < 500 && i == null; n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The installer intent carries a content URI from the app's FileProvider with read
		// permission granted, not a plain file path.
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals("content", i.getData().getScheme());
		assertEquals("com.welbenex.nbzj.provider", i.getData().getAuthority());
		assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The new download's path is saved under the same key.
		File apk = new File(Utils.getLocalStorage(a, App.UPDATE_APP));
		assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
		assertTrue(a.isFinishing());

		// Declining a forced update also finishes the activity; data given as a string yields the
		// same query.
		assertTrue(update("true", "a=1&b=2", false, "/check", AlertDialog.BUTTON_NEGATIVE).isFinishing());
		assertEquals("a=1&b=2", query);
	}

	@Test
	public void mayUpdateLatestAndFailure() throws Exception {
		// NeetUpdate false asks a softer question, and declining keeps the activity open.
		Activity a = update("false", "a=1", false, "/check", AlertDialog.BUTTON_NEGATIVE);
		assertEquals("检测到新版本，是否更新？", asked());
		assertFalse(a.isFinishing());

		// The value no yields the up-to-date toast, with no dialog.
		update("no", "a=1", true, "/check", 0);
		assertEquals("版本已最新", ShadowToast.getTextOfLatestToast());

		// A 500 reply yields the network-failure toast, even though its body says an update is
		// needed.
		update("true", "a=1", true, "/fail", 0);
		assertEquals("通讯失败，超时或者网络不通", ShadowToast.getTextOfLatestToast());
	}
}
