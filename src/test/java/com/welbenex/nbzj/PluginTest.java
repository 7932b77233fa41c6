/*
 * Exercises LoadAttachment's plugin launching against a local server. plugin() builds a minimal
 * real APK with aapt and registers its launcher activity with the shadow package manager. served
 * maps request paths to bodies, and hits counts requests per path. Each test triggers a launch,
 * answers the confirm dialog and waits in opened() until a plugin activity starts. The tests cover
 * four cases: a missing plugin downloaded once and then opened directly, an installed other
 * version kept or replaced, user details passed in a bundle, and a broken APK ending the wait with
 * a toast.
 */
package com.welbenex.nbzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.morgoo.droidplugin.pm.PluginManager;
import com.sun.net.httpserver.HttpServer;
import com.welbenex.nbzj.login.ClientEx;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	/**
	 * Filled on the test thread before any request; any path not put here gets a 404.
	 */
	private final Map<String, byte[]> served = new HashMap<>();
	/**
	 * A concurrent map because the server thread updates counts while the test thread reads them.
	 */
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private HttpServer server;
	private Application app;
	private LoadAttachment la;
	/**
	 * Set on whichever thread starts the activity; volatile so the test thread sees the value.
	 */
	private volatile boolean startedOnMain;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The hit is counted before answering, so 404s are counted too.
			hits.merge(path, 1, Integer::sum);
			byte[] out = served.get(path);
			// A length of -1 tells HttpServer there is no response body.
			ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// Sends requests made through ClientEx to this server, including the plugin downloads.
		ClientEx.SERVER_ADDRESS = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		// Records whether each activity launch happened on the main thread, which opened()
		// asserts.
		ReactApplicationContext ctx = new ReactApplicationContext(app) {
			@Override
			public void startActivity(Intent intent) {
				startedOnMain = Looper.myLooper() == Looper.getMainLooper();
				super.startActivity(intent);
			}
		};
		// Marks a real resumed activity as the context's current activity.
		ctx.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());
		for (NativeModule m : new AppReactPackage().createNativeModules(ctx)) {
			if (m instanceof LoadAttachment) la = (LoadAttachment) m;
		}
		// The tests expect this exact text to reach the plugin as its login_config extra.
		Utils.setLocalStorage(app, "$login_native$", "{\"IDENTITIES\":[]}");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Serves a plugin APK made by aapt and tells the package manager of its launch activity, as the host would. */
	private byte[] plugin(String pkg, String version) throws Exception {
		// aapt needs the manifest on disk; a new temp folder per call keeps builds apart.
		File dir = Files.createTempDirectory("apk").toFile();
		File manifest = new File(dir, "AndroidManifest.xml"), apk = new File(dir, "p.apk");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ pkg + "\" android:versionName=\"" + version + "\"/>").getBytes());
		// Links against framework resources at a fixed path, so aapt and that file must exist on
		// the machine. A non-zero exit fails the test.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		// Registering Main with a MAIN/LAUNCHER filter lets a launcher query for pkg find it, as
		// it would for an installed app.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		return Files.readAllBytes(apk.toPath());
	}

	private void install(String pkg, String version) throws Exception {
		// Installs straight through PluginManager without the server, so the test starts with that
		// version present and no download counted.
		File f = File.createTempFile("old", ".apk");
		Files.write(f.toPath(), plugin(pkg, version));
		assertEquals(PluginManager.INSTALL_SUCCEEDED, PluginManager.getInstance().installPackage(f.getPath(), 0));
	}

	/** Answers the confirm dialog shown last and returns its message. */
	private String answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		String msg = String.valueOf(shadowOf(d).getMessage());
		// Resetting before the click makes a later getLatestAlertDialog return null unless a new
		// dialog appears. The missing-plugin test relies on this to show no second question.
		ShadowAlertDialog.reset();
		d.getButton(button).performClick();
		// Lets click handlers posted to the main looper run before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	/** The plugin activity started, waiting for the download and install. */
	private Intent opened() throws Exception {
		Intent i = null;
		// Up to 500 rounds of 20 ms, about 10 seconds. Started intents without a component are
		// popped and skipped until one has a component.
		for (int n = 0; n < 500 && (i == null || i.getComponent() == null); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			i = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no plugin started", i);
		assertTrue(startedOnMain);
		return i;
	}

	private String version(String pkg) {
		return PluginManager.getInstance().getPackageInfo(pkg, 0).versionName;
	}

	@Test
	public void missingPluginIsDownloadedInstalledAndOpenedThenOpensAtOnce() throws Exception {
		String pkg = "com.shenyue.nbtownlet";
		// Served under /plugins/<package>.apk.
		served.put("/plugins/" + pkg + ".apk", plugin(pkg, "1.0.0"));
		la.prentViewController();
		assertEquals("小城镇尚未安装，需下载", answer(AlertDialog.BUTTON_POSITIVE));
		Intent i = opened();
		assertEquals(pkg, i.getComponent().getPackageName());
		assertEquals("{\"IDENTITIES\":[]}", i.getStringExtra("login_config"));
		assertEquals("1.0.0", version(pkg));

		// Second launch: the plugin is already installed, so no dialog appears, it starts at once
		// and the APK is still fetched only once.
		la.prentViewController();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(pkg, opened().getComponent().getPackageName());
		assertEquals(1, (int) hits.get("/plugins/" + pkg + ".apk"));
	}

	@Test
	public void otherVersionAsksThenOpensOldOrReinstallsNew() throws Exception {
		String pkg = "com.shenyue.nbtownlet";
		install(pkg, "0.9");
		served.put("/plugins/" + pkg + ".apk", plugin(pkg, "1.0.0"));
		la.prentViewController();
		// With 0.9 installed and 1.0.0 served, the user is asked to update. Declining opens the
		// old version without requesting the APK.
		assertEquals("小城镇检测到新版本，确认更新？", answer(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(pkg, opened().getComponent().getPackageName());
		assertEquals("0.9", version(pkg));
		assertNull(hits.get("/plugins/" + pkg + ".apk"));

		la.prentViewController();
		// Accepting this time downloads and reinstalls, so the version becomes 1.0.0.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(pkg, opened().getComponent().getPackageName());
		assertEquals("1.0.0", version(pkg));
	}

	@Test
	public void userMessagePluginIsDownloadedAndOpenedWithTheUser() throws Exception {
		String pkg = "com.yczjdtxz";
		served.put("/plugins/" + pkg + ".apk", plugin(pkg, "1.0.0"));
		Map<String, Object> user = new HashMap<>();
		user.put("UserLevel", 3);
		user.put("UserId", "u1");
		// UserLevel and UserId come back in the UserMessage bundle with their int and String types
		// kept.
		la.prentPluginViewControllerWithUserMessage(new ReadableNativeMap(user));
		assertEquals("加装电梯尚未安装，需下载", answer(AlertDialog.BUTTON_POSITIVE));
		Intent i = opened();
		assertEquals(pkg, i.getComponent().getPackageName());
		Bundle b = i.getBundleExtra("UserMessage");
		assertEquals(3, b.getInt("UserLevel"));
		assertEquals("u1", b.getString("UserId"));
		assertEquals("1.0.0", version(pkg));
	}

	@Test
	public void pluginThatFailsToInstallStopsTheWaitAndSaysSo() throws Exception {
		// Bytes that are not an APK, so the download succeeds but installation fails.
		served.put("/plugins/com.shenyue.nbtownlet.apk", "not an apk".getBytes());
		la.prentViewController();
		answer(AlertDialog.BUTTON_POSITIVE);
		// No plugin starts in this case, so the loop waits for the toast instead of calling
		// opened().
		for (int n = 0; n < 500 && ShadowToast.shownToastCount() == 0; n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("应用安装失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
