/*
 * Shows a live video stream from the device held by the device manager, with voice talkback and
 * pan/tilt buttons. Two seconds after creation a handler message starts preview on a worker
 * thread. Frames then arrive in callback, which opens mPlaySdk on the first usable packet and
 * feeds it every packet. Talkback uses a second player, mPlayAudioSdk, as an encoder: CollectVoice
 * records microphone PCM, passes it in and sends each encoded chunk to the device while bTalkback
 * is true, and audio from the device goes to voiceDataCallback. Device calls run on worker
 * threads, which share the bPreview and bTalkback flags with the UI thread.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hanbang.netsdk.BaseNetControl.NetDataCallback;
import com.hanbang.netsdk.BaseNetControl.NetDataCallback.DataType;
import com.hanbang.netsdk.HBNetCtrl;
import com.hanbang.netsdk.NetParamDef.PTZAction;
import com.hanbang.playsdk.PlaySDK;
import com.hanbang.playsdk.PlaySurfaceView;
import com.norneren.client.R;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.client.util.Util;

public class HBGKCameraActivity extends Activity implements OnClickListener {

	ProgressDialog mProgressDlg;
	PlaySDK mPlaySdk = new PlaySDK();
	PlaySDK mPlayAudioSdk = new PlaySDK();
	PlaySurfaceView surfaceView;
	HBGKDeviceManager device;
	Button btnTalkback;
	Button btnPreview;

	boolean bPreview = false;
	boolean bTalkback = false;
	Thread mThreadCollect;
	private Thread mThreadStopPreview;
	private Thread mThreadStopTalkback;
	/**
	 * At the 8000 Hz rate used in CollectVoice this is 8000 samples × 2 bytes × 0.04 s = 640 bytes
	 * per read, and reads shorter than this are dropped.
	 */
	final int PACKET_SIZE = 640;  // 16bit 单声道 40ms数据的长度

	private RelativeLayout rlTitle;
	private TextView tvTitle;
	ImageView ivBack;

	private boolean isFulllScreen=false;
	private final int WHAT_PREVIEW = 1;
	/**
	 * Built in a field initializer on the main thread, so messages are handled on that thread's
	 * looper; only WHAT_PREVIEW is acted on.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_PREVIEW:
				preview();
				Util.showToast(HBGKCameraActivity.this, "点击屏幕可显示或隐藏标题栏。");
				break;

			default:
				break;
			}
			return true;
		}
	});


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hbgkcamera);

		initView();

		// Preview starts after a 2000 ms delay, and finish removes this message so a pending start
		// does not fire after the screen is closed.
		handler.sendEmptyMessageDelayed(WHAT_PREVIEW, 2000);
	}

	private void initView() {
		// device comes from the application-wide instance; this activity does not create it, but
		// it does call logout on it in finish.
		device = LemiApp.getInstance().hbgkDeviceManager;

		surfaceView = (PlaySurfaceView) findViewById(R.id.surface_video);
		btnPreview = (Button) findViewById(R.id.btn_preview);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HBGKCameraActivity.this.finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
		});

		String title = getIntent().getStringExtra("title");
		// A missing or blank title extra falls back to the default caption.
		title = Util.isBlank(title) ? "视频监控" : title;
		tvTitle.setText(title);
		
		btnPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Taps on the video go to this activity's onClick, which toggles the title bar.
		surfaceView.setOnClickListener(this);

		btnTalkback = (Button) findViewById(R.id.btn_talkback);
		btnTalkback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				talkback();
			}
		});
		Button btn = (Button) findViewById(R.id.btn_playback);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btn = (Button) findViewById(R.id.btn_up);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzControl(PTZAction.TURN_UP);
			}
		});
		btn = (Button) findViewById(R.id.btn_down);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzControl(PTZAction.TURN_DOWN);
			}
		});
		btn = (Button) findViewById(R.id.btn_left);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzControl(PTZAction.TURN_LEFT);
			}
		});
		btn = (Button) findViewById(R.id.btn_right);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzControl(PTZAction.TURN_RIGHT);
			}
		});
		btn = (Button) findViewById(R.id.btn_stop);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzControl(PTZAction.ALL_STOP);
			}
		});
	}
    
    /**
     * Toggles preview. When it is on, it stops. Otherwise startPreview runs on a worker thread
     * behind a progress dialog. Only a result of 0 sets bPreview and changes the button text, and
     * that step is posted back to the UI thread.
     */
    private void preview() {
		if (bPreview) {
			stopPreview();
		} else {
			mProgressDlg = ProgressDialog.show(this, null, "正在开启...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					final int result = device.startPreview(0, 0, callback);
					mProgressDlg.dismiss();
					btnPreview.post(new Runnable() {
						@Override
						public void run() {
							if (result == 0) {
								bPreview = true;
								btnPreview.setText("停止");
							} else {
								Toast.makeText(HBGKCameraActivity.this, "开启预览失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Clears bPreview at once, so a repeated call does nothing. It then runs stopPreview and
	 * closeStream on a thread kept in mThreadStopPreview, which finish joins before logout.
	 */
	void stopPreview() {
		if (bPreview) {
			bPreview = false;
			mThreadStopPreview = new Thread(new Runnable() {
				@Override
				public void run() {
					device.stopPreview(0);
					mPlaySdk.closeStream();
				}
			});
			mThreadStopPreview.start();
			btnPreview.setText("预览");
		}
	}

	void talkback() {
		if (bTalkback) {
			stopTalkback();
		} else {
			startTalkback();
		}
	}

	/**
	 * Setup runs on a worker thread behind a progress dialog. bTalkback becomes true only when
	 * both the talkback session and the audio encoder start, and the button text is then set from
	 * that flag on the UI thread.
	 */
	void startTalkback() {
		final ProgressDialog dlg = ProgressDialog.show(HBGKCameraActivity.this, null, "正在处理...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The encode type given to openAudioEncoder keeps this default unless
				// setVoiceEncodeType accepts type 0, in which case it switches to the other value.
				int nEncodeType = 1211249207;
				HBNetCtrl hbNetCtrl = device.getHBNetCtrl() ;
				boolean bSetEncodeTYpe = hbNetCtrl.setVoiceEncodeType((byte)0);
				if (bSetEncodeTYpe) {
					nEncodeType = 1093742903;
				}
				
				boolean bTalk = hbNetCtrl.startVioceTalkback(voiceDataCallback);
				if(bTalk)
				{
					// The header is a 64-byte buffer that starts with the ASCII flag string and is
					// zero elsewhere; the audio player is opened with it instead of with device
					// data.
					byte[] fileHead = new byte[64];
					String strHeadFlag = "HBGKSTREAMV30";
					System.arraycopy(strHeadFlag.getBytes(), 0, fileHead, 0, strHeadFlag.length());

					mPlayAudioSdk.openStream(fileHead);

					// The flags are read from the video player, mPlaySdk, and written with the
					// talkback bit added to the audio player.
					int nFlag = mPlaySdk.getEnableFlag();
					nFlag |= 0x4000;	//设置可以对讲标志
					mPlayAudioSdk.setEnableFlag(nFlag);
					mPlayAudioSdk.play();
					boolean bEnc = mPlayAudioSdk.openAudioEncoder(nEncodeType, 1, 16, 8000);	//开启压缩
					if (bEnc) {
						// bTalkback must be true before the thread starts, because CollectVoice
						// loops only while it holds.
						bTalkback = true;
						mThreadCollect = new Thread(new CollectVoice());
						mThreadCollect.start();
					} else {
						// If the encoder fails to open, the talkback session and the audio stream
						// are closed again, so nothing is left half started.
						hbNetCtrl.stopVoiceTalkback();
						mPlayAudioSdk.closeStream();
					}
				}
				dlg.dismiss();
				btnTalkback.post(new Runnable() {
					@Override
					public void run() {
						String s = bTalkback ? "停止对讲" : "语音对讲";
						btnTalkback.setText(s);
					}
				});
			}
		}).start();
	}

	/**
	 * Clears bTalkback first, which ends the CollectVoice loop. The stop thread waits for capture
	 * to finish sending before it calls device.stopTalkback and closes the encoder and stream.
	 * When talkback never started, as from finish, the close calls still run.
	 */
	void stopTalkback() {
		bTalkback = false;
		mThreadStopTalkback = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mThreadCollect != null && mThreadCollect.isAlive()) {
					try {
						mThreadCollect.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mThreadCollect = null;
				}

				device.stopTalkback();
				mPlayAudioSdk.closeAudioEncoder();
				mPlayAudioSdk.closeStream();
			}
		});
		mThreadStopTalkback.start();
		btnTalkback.setText("语音对讲");
	}

	/**
	 * Each PTZ command runs on its own thread with channel 0, so the UI does not wait on the
	 * device.
	 */
	void ptzControl(final PTZAction action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				device.controlPtz(0, action);
			}
		}).start();
	}

	/**
	 * Receives video packets from startPreview. While mPlaySdk reports it is not open, each packet
	 * is tried as the stream header. On success the surface is bound and playback starts. Every
	 * packet, including that one, is then passed to inputData.
	 */
	NetDataCallback callback = new NetDataCallback() {
		@Override
		public void onNetData(final DataType type, final byte[] data, final int nOffset, final int nValidLength, final long nTimeStamp) {
            if(!mPlaySdk.isOpened()) {
                if (mPlaySdk.openStream(data, nOffset, nValidLength)) {
                    mPlaySdk.setPlaySurfaceView(surfaceView);
                    mPlaySdk.play();
                }
            }
            mPlaySdk.inputData(data, nOffset, nValidLength);
		}

		@Override
		public void onDisconnected() {
		}
	};

	/**
	 * Audio from the device is passed on only while the audio player reports it is open; packets
	 * at other times are dropped.
	 */
	NetDataCallback voiceDataCallback = new NetDataCallback() {
		@Override
		public void onNetData(final DataType type, final byte[] data, final int nOffset, final int nValidLength, final long nTimeStamp) {
			if(mPlayAudioSdk.isOpened()){
				mPlayAudioSdk.inputData(data, nOffset, nValidLength);
			}
		}

		@Override
		public void onDisconnected() {
			
		}
	};

	/**
	 * Captures microphone audio in PACKET_SIZE blocks and hands each full block to the encoder. It
	 * then drains every encoded chunk to the device. bTalkback is checked once per read, so the
	 * loop ends after the current read returns and the recorder is then released.
	 */
	private class CollectVoice implements Runnable {
		@Override
		public void run() {
			// The recorder's internal buffer uses the platform minimum for this format; reads
			// still take PACKET_SIZE bytes at a time.
			int nSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record = new AudioRecord(AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, nSize);
			record.startRecording();

			byte[] audioBuffer = new byte[PACKET_SIZE];
			while (bTalkback) {
				int nLength = record.read(audioBuffer, 0, PACKET_SIZE);
				// A short read, or a negative error code from read, is skipped, not padded.
				if (nLength == PACKET_SIZE) {
					mPlayAudioSdk.inputAudioRawData(audioBuffer);
					byte[] encodeAudio;
					// One raw block may give zero or several encoded chunks, so this loop runs
					// until getAudioEncodedData returns null.
					do{
						encodeAudio = mPlayAudioSdk.getAudioEncodedData();
						if(encodeAudio != null){
							device.sendVoiceData(encodeAudio); 
						}
					}while(encodeAudio != null);
				}
			}

			record.stop();
			record.release();
		}
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surface_video:
			if(rlTitle.getVisibility()==View.VISIBLE){
				rlTitle.setVisibility(View.GONE);
			}else{
				rlTitle.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Each call flips the mode, so two calls put the window flags back where they started.
	 */
	private void handleVideoFull(){
		isFulllScreen=!isFulllScreen;
		// 获取窗口的参数
        if (isFulllScreen) { // 全屏模式
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 设置窗口的参数为全屏参数
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // 设置窗口参数
            getWindow().setAttributes(params);
            // 全屏所需的基本系统参数
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else { // 非全屏
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 清除窗口全屏特性以退出全屏模式
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 设置窗口的参数
            getWindow().setAttributes(params);
            // 清除全屏所需的系统参数
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
	}

	@Override
	public void finish() {
		// Preview and talkback are stopped before logout. Both calls return at once and do their
		// device work on worker threads; logout waits for those threads.
		handler.removeMessages(WHAT_PREVIEW);
		stopPreview();
		stopTalkback();
		// These are read after stopPreview and stopTalkback have run. If preview was already off,
		// the preview field holds an earlier thread or null, and joinQuietly handles both.
		final Thread stopPreviewThread = mThreadStopPreview;
		final Thread stopTalkbackThread = mThreadStopTalkback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				joinQuietly(stopPreviewThread);
				joinQuietly(stopTalkbackThread);
				device.logout();
			}
		}).start();
		// super.finish does not wait for logout, so the screen closes while the stop and logout
		// work continues in the background.
		super.finish();
	}

	/**
	 * Waits for t to end. A null t is ignored, and an interrupt is only logged, after which the
	 * caller goes on.
	 */
	private void joinQuietly(Thread t) {
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
