/*
 * Walks the in-app web page end to end. openWebControlllerWithUrlString starts JWWebActivity with
 * a URL, a title and a map of cookie values, and the test builds that started intent into a real
 * activity. It checks the title, each cookie for the URL and the loaded page. It also checks that
 * a download link goes through the confirm-download flow and how the back key and back button
 * behave.
 */
package com.welbenex.nbzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableNativeMap;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JWWebActivityTest {

	@Test
	public void showsPageWithCookiesDownloadsLinksAndGoesBack() throws Exception {
		// Registers pdf so the downloaded file's MIME type can be resolved when it is opened.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		// A null reply makes the shared server answer every request with the body PDF.
		LoadAttachmentTest.reply = null;
		String host = LoadAttachmentTest.serve(), url = host + "/page";
		LoadAttachment m = (LoadAttachment) LoadAttachmentTest.module("LoadAttachment");
		m.openWebControlllerWithUrlString(new ReadableNativeMap(Map.of("Url", url, "Name", "通知")),
				new ReadableNativeMap(Map.of("nfine_loginuserkey_2016", "k", "nfine_licence", "l", "nfine_mac", "m")));
		JWWebActivity a = Robolectric.buildActivity(JWWebActivity.class,
				shadowOf(LoadAttachmentTest.activity.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals("通知", ((TextView) a.findViewById(R.id.titleView)).getText().toString());
		String c = CookieManager.getInstance().getCookie(url);
		assertTrue(c, c.contains("nfine_loginuserkey_2016=k") && c.contains("nfine_licence=l") && c.contains("nfine_mac=m"));
		WebView w = a.findViewById(R.id.webView);
		ShadowWebView sw = shadowOf(w);
		assertEquals(url, sw.getLastLoadedUrl());

		// The download link is handed straight to the WebView client, as if the page had navigated
		// to it.
		sw.getWebViewClient().shouldOverrideUrlLoading(w, host + "/File/DownLoadFile?name=x.pdf");
		LoadAttachmentTest.confirmDownloadOpen(a, "x.pdf");

		// The back key down event is consumed, and the down/up pair leaves the activity open.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		// With history, the back button steps the WebView back once and keeps the activity.
		// Without history, the same button finishes it.
		sw.setCanGoBack(true);
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(a.isFinishing());
		sw.setCanGoBack(false);
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}
}
