/*
 * Holds the LoadAttachment tests along with helpers that other test classes also call. module
 * starts MainActivity and returns a native module by name. serve starts a local HTTP server whose
 * last request and reply live in static fields. await pumps the main looper until a condition
 * holds, and confirmDownloadOpen and assertOpened check the download-then-open flow. Because
 * activity, req and reply are static, a test sets reply before causing requests and reads req only
 * after await. The tests cover the package-name toast and version, downloading an attachment once
 * and then opening it directly, and native login storing the reply and a chosen customer id.
 */
package com.welbenex.nbzj;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;
import com.welbenex.nbzj.login.ClientEx;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import qs.welbenex.libs.util.SecurityUtil;
import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class LoadAttachmentTest {

	/**
	 * Replaced by every module() call; callers in other classes read it as the current activity.
	 */
	static Activity activity;
	/**
	 * req is written on the server thread, so tests read it only after await has seen the
	 * request's effect.
	 */
	static String got, req, reply;

	/** Starts the app as Android does and returns the module React Native would find under name. */
	static NativeModule module(String name) {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ReactApplicationContext rc = new ReactApplicationContext(activity.getApplication());
		rc.onHostResume(activity);
		// Returns null when no module has that name; callers cast the result directly.
		for (NativeModule m : new AppReactPackage().createNativeModules(rc)) if (m.getName().equals(name)) return m;
		return null;
	}

	/** A local server: records "path?query body", answers reply (or "PDF"). */
	static String serve() throws Exception {
		// Port 0 lets the OS pick a free port, which the returned URL reads back, so repeated
		// servers do not clash.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			// The handler runs on the server's thread and drains the request body before replying.
			req = x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8");
			byte[] b = (reply == null ? "PDF" : reply).getBytes("UTF-8");
			// The length is the UTF-8 byte count rather than the character count, so Chinese text
			// in reply is sized correctly.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		return "http://127.0.0.1:" + s.getAddress().getPort();
	}

	static void await(BooleanSupplier c) throws Exception {
		// Up to 250 rounds of 20 ms, about 5 seconds. Sleeping gives background threads time, and
		// idling runs anything posted to the main looper. The assert below fails if the condition
		// never held.
		for (int i = 0; i < 250 && !c.getAsBoolean(); i++) { Thread.sleep(20); shadowOf(getMainLooper()).idle(); }
		assertTrue(c.getAsBoolean());
	}

	/** OK on the confirm dialog: downloads name, remembers it, opens it 320 ms later; returns the dialog. */
	static AlertDialog confirmDownloadOpen(Activity a, String name) throws Exception {
		// Clearing FileProvider's cache makes it rebuild its roots from this test's external
		// storage, so the content URI checked in assertOpened matches.
		Field c = FileProvider.class.getDeclaredField("sCache"); // static: holds an earlier test's storage root
		c.setAccessible(true);
		((Map<?, ?>) c.get(null)).clear();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文件尚未下载，是否确认下载文件？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The saved path is looked up under this prefix plus SecurityUtil.MD5 of the file name.
		// await waits for the background download to store it.
		String key = "$pushnotice_getpushnotice$$" + SecurityUtil.MD5(name);
		await(() -> Utils.getLocalStorage(a, key) != null);
		// The file lands in nbzj/download under external storage and must hold exactly the served
		// body PDF.
		File f = new File(Environment.getExternalStorageDirectory(), "nbzj/download/" + name);
		assertEquals(f.getAbsolutePath(), Utils.getLocalStorage(a, key));
		assertEquals("PDF", new String(Files.readAllBytes(f.toPath())));
		// Advances the main looper clock by 320 ms so the delayed open runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(320));
		assertOpened(a, name);
		return d;
	}

	static void assertOpened(Activity a, String name) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/pdf", i.getType());
		// The URI combines the provider authority, the external root name and the path below the
		// storage directory.
		assertEquals("content://com.welbenex.nbzj.provider/external/nbzj/download/" + name, i.getData().toString());
	}

	@Test
	public void packageNameAndVersion() {
		LoadAttachment m = (LoadAttachment) module("LoadAttachment");
		m.getPackageName();
		// getPackageName shows the name as a toast rather than returning it.
		assertEquals("com.welbenex.nbzj", ShadowToast.getTextOfLatestToast());
		m.getBundleVersion(v -> got = (String) v[0], e -> fail());
		// No await is needed: the success callback has already set got by the time the call
		// returns.
		assertEquals("1.0.0", got);
	}

	@Test
	public void loadAnnexDownloadsOnceThenOpensAtOnce() throws Exception {
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		LoadAttachment m = (LoadAttachment) module("LoadAttachment");
		reply = null;
		String url = serve() + "/File/DownLoadFile?name=a.pdf";
		m.loadAnnex(url);
		AlertDialog d = confirmDownloadOpen(activity, "a.pdf");
		// With the file already saved, no new dialog appears (the latest is still d) and the file
		// opens at once.
		m.loadAnnex(url);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertOpened(activity, "a.pdf");
	}

	@Test
	public void loginStoresReplyAndDefaultCustomer() throws Exception {
		LoadAttachment m = (LoadAttachment) module("LoadAttachment");
		ClientEx.SERVER_ADDRESS = serve();
		// The expected customer 12345 comes from the only entry with both APPID 63 and ISMR true,
		// written without its .0 fraction.
		reply = "{\"IDENTITIES\":[{\"APPID\":\"63\",\"ISMR\":false,\"IDENTITYID\":1.0},"
				+ "{\"APPID\":\"61\",\"ISMR\":true,\"IDENTITYID\":2.0},{\"APPID\":\"63\",\"ISMR\":true,\"IDENTITYID\":12345.0}]}";
		m.loginActionWithThirdUserId("7");
		// The raw reply text is stored unchanged under $login_native$.
		await(() -> reply.equals(Utils.getLocalStorage(activity, "$login_native$")));
		// The id is sent both in the query string and as a form body; req reads path?query, a
		// space, then the body.
		assertTrue(req, req.startsWith("/yczjapi/customer/Login_NativeByID?identityID=7") && req.endsWith(" identityID=7"));
		assertEquals("12345", ClientEx.CUSTOMERID);
		assertEquals("12345", Utils.getLocalStorage(activity, "customerid"));
		// A reply without IDENTITIES is still stored as it stands.
		reply = "{\"MSG\":\"ok\"}";
		m.loginActionWithThirdUserId("7");
		await(() -> reply.equals(Utils.getLocalStorage(activity, "$login_native$")));
	}
}
