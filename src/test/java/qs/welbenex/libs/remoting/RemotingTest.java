/*
 * Checks how Remoting sends the "data" of its JSON argument to a local server that echoes
 * method|query|body, and how failures reach the listener. request() resets the results, sends with
 * or without an explicit method, and idles the main looper until a callback or any toast. The
 * second test fakes a disconnected network to reach the toast path.
 */
package qs.welbenex.libs.remoting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import qs.welbenex.libs.R;

@RunWith(RobolectricTestRunner.class)
public class RemotingTest {

	private String ok, failed;
	private boolean done;
	/**
	 * One activity serves every request in a test, so toasts shown by earlier requests still
	 * count.
	 */
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	private void request(String url, String args, String method) throws Exception {
		ok = failed = null;
		done = false;
		Remoting r = new Remoting(a, new Remoting.OnActionListener() {
			public void onActionCompleted(String reVal) { ok = reVal; done = true; }
			public void onActionFailed(String errorVal) { failed = errorVal; done = true; }
		});
		r.setServerAddress(url);
		if (method == null) r.doRequest(JSONObject.parseObject(args));
		else r.doRequest(JSONObject.parseObject(args), method);
		// The wait also stops on a toast because the offline path may show one and never call the
		// listener.
		for (int i = 0; i < 300 && !done && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void sendsFormAndQueryStringAndReportsFailures() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> { // replies method|query|body
			byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
					+ new String(ex.getRequestBody().readAllBytes())).getBytes();
			// The /fail path answers 500 with the echo as body; the listener is expected to get
			// the status text, not that body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			request(url + "/ok", "{\"data\":{\"a\":1,\"b\":\"x\"}}", null); // POST by default
			// Object data sent without a method goes out as POST with each pair in both the query
			// and the body, for example a=1 on either side of the separator.
			assertTrue(ok, ok.matches("POST\\|.*a=1.*\\|.*a=1.*") && ok.matches(".*b=x.*\\|.*b=x.*"));
			request(url + "/ok", "{\"data\":\"a=1&b=2\"}", "GET");
			// String data with GET is put into the query as given, and the body stays empty.
			assertEquals("GET|a=1&b=2|", ok);
			request(url + "/ok", "{\"data\":{\"c\":\"3\"}}", "GET");
			assertTrue(ok, ok.startsWith("GET|c=3") && ok.endsWith("|")); // xUtils moves GET body pairs into the query too
			request(url + "/ok", "{\"data\":\"a=1\"}", "POST");
			assertTrue(ok, ok.startsWith("POST|a=1|"));
			request(url + "/fail", "{}", null);
			assertEquals("Internal Server Error", failed);
		} finally {
			server.stop(0);
		}
		// With the server stopped its port refuses, and the listener gets the connection error
		// text.
		request(url + "/ok", "{}", "GET"); // port now closed
		assertNull(ok);
		assertEquals("Connection refused", failed);
	}

	@Test
	public void offlineShowsToast() throws Exception {
		// Makes the active network a Wi-Fi one in the DISCONNECTED state.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		request("http://127.0.0.1:1/", "{}", null);
		assertEquals(a.getString(R.string.isNetworkAvailable), ShadowToast.getTextOfLatestToast());
		assertFalse(done); // this overload tells the listener nothing
		// The toast count is already 1, so the wait loop ends at once; the second toast and the
		// callback are seen only if doRequest gives them before it returns.
		request("http://127.0.0.1:1/", "{}", "POST");
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(done && failed == null);
	}
}
