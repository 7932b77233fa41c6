/*
 * Serves seeded random bytes from a local HTTP server, downloads them through Download, and idles
 * the main looper until one listener callback fires. It checks that the file is saved under the
 * app folder's download directory with the same bytes, and that a 404 reports an error and saves
 * nothing.
 */
package qs.welbenex.libs.remoting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qs.welbenex.libs.App;
import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Both are reset before each download; the wait ends on whichever is set first.
	 */
	private String ok, error;

	private void download(String uri) throws Exception {
		ok = error = null;
		new Download(Robolectric.buildActivity(Activity.class).setup().get(), uri, new Download.OnActionListener() {
			public void onActionCompleted(String reVal) { ok = reVal; }
			public void onActionError(String msg) { error = "error " + msg; }
		}).doRequest();
		for (int i = 0; i < 300 && ok == null && error == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void savesFileIntoDownloadFolderAndReportsMissingFile() throws Exception {
		byte[] content = new byte[100000];
		// Seed 1 makes the 100000 bytes the same on every run.
		new Random(1).nextBytes(content);
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/files/report.pdf");
			// A length of -1 tells HttpServer that the 404 has no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
			if (found) ex.getResponseBody().write(content);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			download(url + "/files/report.pdf");
			// The saved name is the last segment of the URL path.
			File saved = new File(Utils.getExternalStorageDirectory() + "/" + App.PATH_NAME + "/download/report.pdf");
			assertEquals(saved.getAbsolutePath(), ok);
			assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

			download(url + "/files/missing.pdf");
			assertNull(ok);
			assertNotNull(error);
			assertFalse(new File(saved.getParent(), "missing.pdf").exists());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
