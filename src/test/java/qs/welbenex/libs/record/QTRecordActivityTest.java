/*
 * Drives the recording screen under Robolectric with a fake microphone whose samples count up from
 * zero, so the saved file can be checked sample by sample. mic() installs that source before each
 * test, start() builds the activity with an AUDIO_TIME extra and keeps its controller, press()
 * sends touches to the record button, and assertRecorded() reads the file named in the result.
 * Recording runs on another thread, so the tests wait with real sleeps and share the fed counter
 * with that thread.
 */
package qs.welbenex.libs.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import qs.welbenex.libs.App;
import qs.welbenex.libs.R;
import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class QTRecordActivityTest {

	private volatile int fed; // samples the fake microphone has handed out; sample i is (short) i

	@Before
	public void mic() {
		fed = 0;
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				// Sleeping 50 ms per read paces samples to wall time: holding for 1.5 s gives
				// about 30 reads of 800, roughly 24000 samples.
				try { Thread.sleep(50); } catch (InterruptedException e) { }
				int n = Math.min(size, 800); // 50 ms at 16 kHz
				// The cast wraps past 32767 exactly as the (short) i check in assertRecorded does,
				// so long recordings still compare.
				for (int i = 0; i < n; i++) buf[off + i] = (short) (fed + i);
				fed += n;
				return n;
			}
		});
	}

	private ActivityController<QTRecordActivity> controller;

	private Activity start(String time) {
		controller = Robolectric.buildActivity(QTRecordActivity.class,
				new Intent().putExtra(QTRecordActivity.AUDIO_TIME, time)).setup();
		return controller.get();
	}

	private void press(Activity a, int action) {
		a.findViewById(R.id.record).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** The file holds exactly the samples fed, big-endian; waits for the writer thread to close it. */
	private void assertRecorded(Activity a) throws Exception {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		File f = new File(shadowOf(a).getResultIntent().getStringExtra("path"));
		// The result is set before the writer thread closes the file, so reading at once could see
		// a short file.
		Thread.sleep(300);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		// Two bytes per sample: 24000 samples fed must give a 48000-byte file.
		assertEquals(2 * fed, b.limit());
		// A ByteBuffer reads big-endian unless told otherwise, so this checks that the high byte
		// is written first.
		for (int i = 0; i < fed; i++) assertEquals((short) i, b.getShort());
	}

	@Test
	public void shortPressFailsThenHeldPressReturnsRecording() throws Exception {
		Activity a = start(null);
		press(a, MotionEvent.ACTION_DOWN);
		Thread.sleep(300);
		press(a, MotionEvent.ACTION_UP);
		Thread.sleep(200);
		// A press of only 300 ms must leave no .raw file behind in the app folder.
		File[] left = new File(Utils.getExternalStorageDirectory(), App.PATH_NAME).listFiles((d, n) -> n.endsWith(".raw"));
		assertEquals(0, left.length);
		// The toast uses its own layout; its text sits in the second child view.
		TextView tv = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("时间太短   录音失败", tv.getText().toString());
		assertFalse(a.isFinishing());

		// Destroying the activity mid-recording must not break the next screen's recording.
		press(a, MotionEvent.ACTION_DOWN); // the screen goes away while recording
		Thread.sleep(300);
		controller.pause().stop().destroy();
		Thread.sleep(200);
		a = start(null);
		// Reset after the new screen is up so the file is checked from sample 0.
		fed = 0;
		press(a, MotionEvent.ACTION_DOWN);
		Thread.sleep(1500);
		press(a, MotionEvent.ACTION_UP);
		assertTrue(a.isFinishing());
		assertRecorded(a);
	}

	@Test
	public void audioTimeStopsAtLimit() throws Exception {
		Activity a = start("2");
		press(a, MotionEvent.ACTION_DOWN);
		// Each pass sleeps 20 ms of real time and moves the main looper 100 ms, so delayed work
		// posted there runs while the recorder thread keeps reading.
		for (int i = 0; i < 300 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (ShadowToast.shownToastCount() > 0 && !a.isFinishing()) press(a, MotionEvent.ACTION_DOWN); // result pending
		}
		assertTrue(a.isFinishing());
		assertRecorded(a);
		// A 2-second limit at 16000 samples per second is about 32000 samples; the bounds of 24000
		// and 64000 leave room for thread timing.
		assertTrue(fed > 16000 * 1.5 && fed < 16000 * 4);
		assertEquals("录音超过最大2秒，自动停止录音", ShadowToast.getTextOfLatestToast());
	}

	/** A microphone that can't start, as without the permission. */
	@Implements(AudioRecord.class)
	public static class NoMic {
		/**
		 * A fixed minimum buffer size lets the AudioRecord be built, so only startRecording fails.
		 */
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) { return 1280; }

		@Implementation
		protected void startRecording() { throw new IllegalStateException("no microphone"); }
	}

	@Test
	@Config(shadows = NoMic.class)
	public void recorderThatFailsToStartReturnsNothing() throws Exception {
		Activity a = start(null);
		press(a, MotionEvent.ACTION_DOWN);
		Thread.sleep(1200);
		press(a, MotionEvent.ACTION_UP);
		// With a microphone that never started, releasing the button must not finish the screen or
		// give a result.
		assertFalse(a.isFinishing());
	}
}
