// Replacement for com.zc.RecordDemo's Mp3Conveter: encodes QTAudioRecorder's raw PCM to MP3 with jump3r.
package com.zc.RecordDemo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Mp3Conveter {

	/**
	 * in holds headerless 16 kHz mono 16-bit signed big-endian samples (as QTAudioRecorder writes
	 * them); out becomes the MP3 file. Throws when in cannot be read or out cannot be written.
	 */
	public void encodeFile(String in, String out) throws IOException {
		AudioFormat pcm = new AudioFormat(16000f, 16, 1, true, true);
		LameEncoder encoder = new LameEncoder(pcm, LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
			byte[] pcmBuffer = new byte[encoder.getPCMBufferSize()];
			byte[] mp3Buffer = new byte[encoder.getMP3BufferSize()];
			int read;
			while ((read = input.read(pcmBuffer)) > 0) {
				output.write(mp3Buffer, 0, encoder.encodeBuffer(pcmBuffer, 0, read, mp3Buffer));
			}
			output.write(mp3Buffer, 0, encoder.encodeFinish(mp3Buffer));
		} finally {
			encoder.close();
		}
	}
}
