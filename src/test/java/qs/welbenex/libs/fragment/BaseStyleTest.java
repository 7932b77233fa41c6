/*
 * Uses a QTRecordActivity as host to check three shared UI pieces. The Wait dialog counts start
 * calls, shows the latest label and hides only after as many stop calls. DownloadDialogProgress
 * shows a set percentage both as text and on its bar. The title bar shows the record title, hides
 * its OK button and finishes the activity from its back button.
 */
package qs.welbenex.libs.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qs.welbenex.libs.R;
import qs.welbenex.libs.progress.DownloadDialogProgress;
import qs.welbenex.libs.progress.Wait;
import qs.welbenex.libs.record.QTRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseStyleTest {

	@Test
	public void waitCountsItsStartsProgressShowsPercentAndTitleBarBackFinishes() {
		QTRecordActivity a = Robolectric.buildActivity(QTRecordActivity.class).setup().get();
		// Wait is a singleton, so stopAll clears any count another test left before this one
		// counts.
		Wait.sharedInstance().stopAll();
		Wait.sharedInstance().start(a, "一");
		Wait.sharedInstance().start(a, "二");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("二", ((TextView) wait.findViewById(R.id.dialog_iv_loading_label)).getText().toString());
		Wait.sharedInstance().stop();
		assertTrue(wait.isShowing());
		Wait.sharedInstance().stop();
		assertFalse(wait.isShowing());

		DownloadDialogProgress progress = new DownloadDialogProgress(a);
		progress.show();
		Dialog d = ShadowDialog.getLatestDialog();
		progress.setProgress(40);
		// Idling lets any update posted to the main thread land before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40%", ((TextView) d.findViewById(R.id.tv_down)).getText().toString());
		assertEquals(40, ((ProgressBar) d.findViewById(R.id.pb_down)).getProgress());
		progress.close();
		assertFalse(d.isShowing());

		assertEquals("录音", ((TextView) a.findViewById(R.id.com_boingpay_tv_name)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.com_boingpay_btn_ok).getVisibility());
		a.findViewById(R.id.com_boingpay_btn_back).performClick();
		assertTrue(a.isFinishing());
	}
}
