/*
 * Writes a raw 16-bit big-endian tone the way the recorder does, converts it with
 * ConvertAudioRecord, and waits, idling the main looper, until the listener fills result. The MP3
 * is then walked frame by frame from its headers and decoded to check the amplitude; a second
 * conversion of the now-deleted input must report null.
 */
package qs.welbenex.libs.remoting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import de.sciss.jump3r.lowlevel.LameDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qs.welbenex.libs.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ConvertAudioRecordTest {

	/**
	 * Kept as a one-element array so a null reply can be told apart from no reply yet.
	 */
	private String[] result;

	private void convert(String path) throws Exception {
		result = null;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new ConvertAudioRecord(a, r -> result = new String[] {r}).doConvert(path);
		for (int i = 0; i < 300 && result == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(result);
	}

	@Test
	public void convertsRawRecordingToMp3() throws Exception {
		File raw = Utils.getFile("raw"); // 2 s of a 440 Hz tone, as QTAudioRecorder writes it
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
			// 32000 samples at 16 kHz make 2 seconds at amplitude 8000.
			for (int i = 0; i < 32000; i++) out.writeShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000)));
		}
		convert(raw.getAbsolutePath());
		assertFalse(raw.exists());
		assertTrue(result[0].endsWith(".mp3"));
		// Each frame: MPEG-2 Layer III (FF F3), 16 kHz, mono, ending where the next starts.
		byte[] b = Files.readAllBytes(new File(result[0]).toPath());
		int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		int p = 0, frames = 0;
		for (; p + 4 <= b.length; frames++) {
			assertEquals(0xFFF3, ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF));
			assertEquals(2, (b[p + 2] >> 2) & 3); // 16000 Hz in MPEG-2
			assertEquals(3, (b[p + 3] >> 6) & 3); // mono
			// For MPEG-2 Layer III a frame holds 72000 × kbps / sample rate bytes plus the padding
			// bit; for example 32 kbps at 16 kHz gives 144 bytes, or 145 when padded.
			p += 72000 * kbps[(b[p + 2] >> 4) & 15] / 16000 + ((b[p + 2] >> 1) & 1);
		}
		// Landing exactly on the end means no bytes follow the last frame.
		assertEquals(b.length, p);
		// Each frame carries 576 samples, so 2 seconds need at least 55 frames.
		assertTrue(frames >= 32000 / 576);
		LameDecoder d = new LameDecoder(result[0]); // decoded, the tone keeps its amplitude
		ByteBuffer pcm = ByteBuffer.allocate(2304).order(ByteOrder.LITTLE_ENDIAN);
		// Each decode overwrites pcm, so only the tenth frame is measured, well away from the
		// start of the stream.
		for (int i = 0; i < 10; i++) d.decode(pcm, true);
		d.close();
		int peak = 0;
		for (int i = 0; i < 576; i++) peak = Math.max(peak, Math.abs(pcm.getShort(2 * i)));
		// The bounds sit around the 8000 amplitude written.
		assertTrue("peak " + peak, peak > 7000 && peak < 9000);

		convert(raw.getAbsolutePath()); // missing input: the listener gets null
		assertNull(result[0]);
	}
}
