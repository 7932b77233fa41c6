/*
 * Press-and-hold voice recorder screen. Pressing the button creates a QTAudioRecorder that writes
 * to a fresh "raw" file and shows a level dialog. It also starts a background thread that, every
 * 100 ms, adds 0.1 s to recordTime, reads the amplitude and posts message 1 so imgHandle swaps the
 * dialog image on the UI thread. On release the recorder stops; a take under MIN_TIME is deleted
 * with a warning toast, otherwise its path is returned as the "path" result extra and the activity
 * finishes. The state, time and volume fields are static, so every instance and the polling thread
 * share them.
 */
package qs.welbenex.libs.record;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import qs.welbenex.libs.R;
import qs.welbenex.libs.fragment.BaseActivity;
import qs.welbenex.libs.util.StringUtil;
import qs.welbenex.libs.util.Utils;

public class QTRecordActivity extends BaseActivity{
	
	/**
	 * Intent extra key for the maximum length in seconds, passed as a string; onCreate parses it
	 * with Integer.valueOf, so non-numeric text throws there.
	 */
	public static final String AUDIO_TIME = "AUDIO_TIME";
	
	private static int RECORD_NO = 0; // 不在录音
	private static int RECORD_ING = 1; // 正在录音
	private static int RECORD_ED = 2; // 完成录音
	
	private static int MIN_TIME = 1; // 最短录音时间，单位秒
	private static int MAX_TIME = -1; // 最长录音时间，单位秒，-1 表示不限
	
	/**
	 * The polling thread loops only while this equals RECORD_ING, so moving it to any other value
	 * is what ends that thread.
	 */
	private static int RECORD_STATE = RECORD_NO; // 录音的状态:
	/**
	 * Counts 100 ms sleeps of the polling thread rather than wall-clock time; reset at thread
	 * start and after each stop.
	 */
	private static float recordTime = 0.0f; // 录音的时间
	/**
	 * Last amplitude read by the polling thread; setDialogImage scales it into an image index.
	 */
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	private ImageView dialog_img;
	private Dialog dialog; // 录音时显示Dialog
	
	private String mFile = null; // 文件名
	private QTAudioRecorder recorder;

	private Button record;

	private Thread recordThread;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customStyle(R.layout.record_audio, "录音", true);
		
		String time = getIntent().getStringExtra(AUDIO_TIME);
		
		// A missing or empty extra falls back to -1, meaning no limit; an extra of "30" gives
		// MAX_TIME 30, so recording is stopped automatically after about 30 s.
		if (StringUtil.isNull(time)) {
			time = "-1";
		}
		
		MAX_TIME = Integer.valueOf(time);
		
		record = findViewById(R.id.record);
		
		record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 按下录音！
				case MotionEvent.ACTION_DOWN: {
					// Ignores a second press while recording, or while the result of a recording
					// stopped at the time limit is pending, so only one recorder and one polling
					// thread run at a time.
					if (RECORD_STATE != RECORD_ING && !imgHandle.hasMessages(9)) {
						// Every recording gets its own file; the path is later either returned to
						// the caller or deleted by showWarnToast.
						mFile = Utils.getFile("raw").getAbsolutePath();
						recorder=new QTAudioRecorder(mFile);
						RECORD_STATE = RECORD_ING;
						// The dialog is created before start() so the catch below can dismiss it.
						showVoiceDialog();
						try {
							recorder.start();
						} catch (Exception e) {
							e.printStackTrace();
							RECORD_STATE = RECORD_NO;
							dialog.dismiss();
						}
						// Runs even when start() failed; the state is then RECORD_NO, so the
						// thread's loop exits without a pass.
						startRecordThread();
					}
				}
					break;
				// 松开结束录音
				case MotionEvent.ACTION_UP: {
					if (RECORD_STATE == RECORD_ING) {
						RECORD_STATE = RECORD_ED;
						if (dialog.isShowing())
							dialog.dismiss();

						try {
							// A failing stop() is only logged, so the UI still resets and the
							// length check below still runs.
							recorder.stop();
							voiceValue = 0.0;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Under MIN_TIME (1 s) the file is deleted by showWarnToast and the state
						// is reset so the next press can record again.
						if (recordTime < MIN_TIME) {
							
							showWarnToast();
							
							record.setText("按住开始录音");
							
							RECORD_STATE = RECORD_NO;
							
							recordTime = 0.0f;
							
						} else {
							// The state stays RECORD_ED here, so no further press starts a new
							// recording before the activity finishes.
							record.setText("录音完成!");
							
							recordTime = 0.0f;
							// The touch listener already runs on the UI thread, so this runs right
							// away and the result is set before finish().
							runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent();       
									intent.putExtra("path", mFile);  
									setResult(RESULT_OK, intent);
									QTRecordActivity.this.finish();
								}
							});
						}
					}
				}
					break;
					
				// An aborted gesture always discards the take, however long it was, the same way
				// as a too-short one.
				case MotionEvent.ACTION_CANCEL:{
					if (RECORD_STATE == RECORD_ING) {
						RECORD_STATE = RECORD_ED;
						if (dialog.isShowing())
							dialog.dismiss();

						try {
							recorder.stop();
							voiceValue = 0.0;
						} catch (Exception e) {
							e.printStackTrace();
						}

						
							showWarnToast();
							
							record.setText("按住开始录音");
							
							RECORD_STATE = RECORD_NO;
							
							recordTime = 0.0f;
					}
				}
					break;
				}
				// Returning false leaves the event to the button's own touch handling.
				return false;
			}
		});

	}
	
	/**
	 * Any exception is ignored, including when no recording was ever started and recorder is still
	 * null. A recording in progress ends, so its polling thread stops and the next instance can
	 * record.
	 */
	@Override
	protected void onDestroy() {
		RECORD_STATE = RECORD_NO;
		try {
			recorder.stop();
		} catch (Exception e) {
			
		}
		
		super.onDestroy();
	}

	/**
	 * A new dialog is built for each recording, and dialog_img is repointed at its image view for
	 * setDialogImage.
	 */
	void showVoiceDialog() {
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = dialog
				.findViewById(R.id.dialog_img);
		dialog.show();
	}
	
	void showWarnToast() {
		// The too-short file is removed before the toast, so a failed take leaves no file behind.
		new File(mFile).delete();
		Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.voice_to_short);

        TextView mTv = new TextView(this);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);

        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.mipmap.record_bg);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
	//开始线程
	void startRecordThread() {
		// A new thread per recording; all of them run the same ImgThread runnable.
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	// 录音Thread
	private Runnable ImgThread = new Runnable() {
		
		public void run() {
			recordTime = 0.0f;
			while (RECORD_STATE == RECORD_ING) {
				// Once the limit is reached the loop stops sleeping and posts message 0 on each
				// pass until the handler moves the state off RECORD_ING; with MAX_TIME 5 this
				// happens after about 50 sleeps.
				if (recordTime >= MAX_TIME && MAX_TIME != -1) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(100);
						recordTime += 0.1;
						// Rechecked after the sleep because a release during the sleep may already
						// have stopped the recorder.
						if (RECORD_STATE == RECORD_ING) {
							voiceValue = recorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Created as a field on the main thread, so the no-argument Handler runs handleMessage on the
	 * UI thread, where views may be touched.
	 */
	private Handler imgHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Several 0 messages can be queued; only the first one still finds RECORD_ING and
				// acts.
				if (RECORD_STATE == RECORD_ING) {
					RECORD_STATE = RECORD_ED;
					if (dialog.isShowing())
						dialog.dismiss();

					try {
						recorder.stop();
						voiceValue = 0.0;
					} catch (Exception e) {
						e.printStackTrace();
					}

					// This branch only applies when MAX_TIME is below MIN_TIME.
					if (recordTime < MIN_TIME) {
						
						showWarnToast();
						
						record.setText("按住开始录音");
						
						RECORD_STATE = RECORD_NO;
					} else {
						record.setText("录音完成!");
						recordTime = 0.0f;
						showMsg("录音超过最大"+MAX_TIME+"秒，自动停止录音");
						
						// Waits 1.5 s so the auto-stop message can be seen before the result is
						// returned and the activity closes.
						imgHandle.sendEmptyMessageDelayed(9, 1500);
					}
				}
				break;
			case 1:
				setDialogImage();
				break;
				
			case 9:
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();       
						intent.putExtra("path", mFile);  
						setResult(RESULT_OK, intent);
						QTRecordActivity.this.finish();
					}
				});
				break;
			}
		}
	};

	// 录音时显示Dialog图片切换
	void setDialogImage() {
		// voiceValue 3.0 gives 3.0 × 1.7 = 5.1, rounded to 5, so image 05 is shown; a result of 0
		// or above 14 (voiceValue from about 8.53) matches no branch and leaves the previous
		// image.
		long value = Math.round(voiceValue*1.7);
		
		if (value == 1) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_01);
		} else if (value == 2) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_02);
		} else if (value == 3) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_03);
		} else if (value == 4) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_04);
		} else if (value == 5) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_05);
		} else if (value == 6) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_06);
		} else if (value == 7) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_07);
		} else if (value == 8) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_08);
		} else if (value == 9) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_09);
		} else if (value == 10) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_10);
		} else if (value == 11) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_11);
		} else if (value == 12) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_12);
		} else if (value == 13) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_13);
		} else if (value == 14) {
			dialog_img
					.setImageResource(R.mipmap.record_animate_14);
		}
	}
}
