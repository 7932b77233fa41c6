package qs.welbenex.libs.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Records 16 kHz mono 16-bit PCM from the mic to a raw file at path. There is no header, and
 * DataOutputStream writes each sample big-endian.
 */
public class QTAudioRecorder {
	private AudioRecord mRecorder = null;
	public final static int SAMPLE_RATE = 16000;
	private short[] mBuffer;
	private volatile boolean mIsRecording = false;
	private double volume = 0;
	final String path;

	public QTAudioRecorder(String path) {
		this.path = path;
		// getMinBufferSize returns a size in bytes; the array holds that many shorts.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
	}

	/**
	 * Starts only when not already recording. The writer thread loops while mIsRecording is true.
	 * If the recorder fails to start, the flag is cleared and the exception goes to the caller.
	 */
	public void start() throws Exception {
		try {
			if (!mIsRecording && mRecorder != null) {
				mIsRecording = true;
				mRecorder.startRecording();
				startBufferedWrite(new File(path));
			}
		} catch (Exception e) {
			mIsRecording = false;
			throw e;
		}

	}

	private void startBufferedWrite(final File file) {
		new Thread(new Runnable() {

			public void run() {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					while (mIsRecording) {
						int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
						long v = 0;
						for (int i = 0; i < readSize; i++) {
							v += mBuffer[i] * mBuffer[i];
						}
						// Volume is log10 of the mean squared sample, e.g. samples of 100 give
						// 10000 and a volume of 4.0.
						volume = Math.log10(v / (double) readSize);
						// Only the samples actually read are written.
						for (int i = 0; i < readSize; i++) {
							output.writeShort(mBuffer[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (output != null) {
						try {
							output.flush();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								output.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Releases the recorder, so this instance cannot record again. Clearing mIsRecording first ends
	 * the writer loop, which then flushes and closes the file.
	 */
	public void stop() throws Exception {
		try {
			if (mRecorder != null) {
				if (mIsRecording) {
					mIsRecording = false;
					mRecorder.stop();
					mRecorder.release();
				}
			}
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Last computed log10 mean-square value; 0 before the first read.
	 */
	public double getAmplitude() {
		return volume;
	}
}
