/*
 * Drives DTNativeModule on the activity set up by LoadAttachmentTest.module. Each ocr call starts
 * the OCR camera, checks the launch intent and replies with a result code. The test then checks
 * which callback fired and with what: the ID-card JSON, a service-unavailable failure when the OCR
 * result is null, or a cancel failure. A second test checks that dismissing finishes the current
 * activity.
 */
package com.welbenex.nbzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.ocr.sdk.OCR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DTNativeModuleTest {

	String got;
	/**
	 * Field initialisers run once per test instance, so each test gets a fresh MainActivity and
	 * module. sa must be declared after m, because module() is what sets the static activity it
	 * shadows.
	 */
	DTNativeModule m = (DTNativeModule) LoadAttachmentTest.module("DTNativeModule");
	ShadowActivity sa = shadowOf(LoadAttachmentTest.activity);

	/** Opens the OCR camera with callbacks tagged n and answers it with resultCode. */
	void ocr(String n, int resultCode) {
		// got records the tag of whichever callback fired, so a callback left over from an earlier
		// call would show up as the wrong tag.
		m.openOcrCallbackWithIDMessage(v -> got = n + " ok " + v[0], v -> got = n + " fail " + v[0]);
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		assertEquals("com.baidu.ocr.ui.camera.CameraActivity", r.intent.getComponent().getClassName());
		assertEquals(102, r.requestCode);
		assertEquals(FileUtil.getSaveFile(LoadAttachmentTest.activity).getAbsolutePath(), r.intent.getStringExtra("outputFilePath"));
		assertEquals("IDCardFront", r.intent.getStringExtra("contentType"));
		// Delivers resultCode for request 102 back through the activity, as the camera screen
		// would on closing.
		sa.receiveResult(r.intent, resultCode, new Intent(r.intent));
	}

	@Test
	public void ocrResultsReachTheLatestCallbacks() {
		OCR.getInstance().setIDCardResult("{\"name\":\"张三\"}");
		ocr("1", Activity.RESULT_OK);
		assertEquals("1 ok {\"name\":\"张三\"}", got);
		OCR.getInstance().setIDCardResult(null);
		ocr("2", Activity.RESULT_OK);
		assertEquals("2 fail 识别服务不可用", got);
		ocr("3", Activity.RESULT_CANCELED);
		assertEquals("3 fail 取消识别", got);
	}

	@Test
	public void dismissFinishesCurrentActivity() {
		m.dismissCurrentViewController();
		assertTrue(LoadAttachmentTest.activity.isFinishing());
	}
}
