/*
 * Implements a one-to-one chat screen that shows stored history for the peer in fid and sends
 * text, voice, picture, video and location messages. Every outgoing message becomes a MessageInfo
 * that is appended to listMsg, shown through adapterChat and written to the database through
 * DBManager. Media messages are first shown locally and then sent by UploadFileTask, which uploads
 * the file on a background thread and finishes the send and save on the main thread. Voice
 * recording keeps its state in fields shared by the touch handler, a polling thread and the
 * mRecordHandler and mRecordLightHandler handlers. Results from the camera, gallery, video picker,
 * location picker and speech recognizer all return through onActivityResult.
 */
package com.norneren.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jf.component.xlistview.XListView;
import com.jf.component.xlistview.XListView.IXListViewListener;
import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.util.ChatListAdapter;
import com.norneren.client.util.ImageCompress;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own touch listener, gesture listener and pull-to-refresh listener for the XListView,
 * so touches, flings and refreshes are all routed back into this class.
 */
public class ChatActivity extends LemiActivity implements OnTouchListener,
		OnGestureListener, IXListViewListener {
	private String toWho;
	private String fid;
	private EditText msgText;
	private ImageButton send;
	private ImageButton more;
	private String nickName;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult;
	 * PHOTORESOULT is 3, the same value startPhotoZoom passes as a literal.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	public static final int PHOTORESOULT = 3;// 结果
	public static final int VIDEORESOULT = 4;// 录径结果
	public static final int LOCATERESOULT = 5;// 位置结果
	/**
	 * Compared with the result code in onActivityResult, where it has the same value as
	 * Activity.RESULT_CANCELED, so a cancelled picker sends nothing.
	 */
	public static final int NONE = 0;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	/**
	 * Target file for a camera shot, set in the picture dialog before the camera or gallery starts
	 * and read again when the result comes back.
	 */
	private File pictureFile;
	private AnimationDrawable inAnim;
	private RelativeLayout chat_more_type;
	private ImageView anim;
	private View v_audio;
	/**
	 * Backing list for the chat view; code appends here and then notifies adapterChat, so the
	 * adapter has to be given this same list object whenever either one is replaced.
	 */
	private ArrayList<MessageInfo> listMsg = new ArrayList<MessageInfo>();
	private ChatListAdapter adapterChat;
	private XListView listviewChat;
	private ImageButton voice_voi;
	private Button rl_recording;
	private File voiceFile;
	/**
	 * Released and set to null by stopPlayer, and rebuilt by playAudio for each clip, so any code
	 * that touches it checks for null first.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Millisecond timestamps around one recording; their difference becomes the clip length, and a
	 * start value of 0 marks a recording that failed to start.
	 */
	private long startAudioRecord = 0;
	private long endAudioRecord = 0;
	private MediaRecorder recorder;
	private InputMethodManager imm;
	/**
	 * Shows the send button only while the input holds at least one character, so clearing the
	 * field after a send hides the button again.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (msgText.getText().toString().length() > 0) {
				send.setVisibility(View.VISIBLE);
			} else {
				send.setVisibility(View.GONE);
			}
		}
	};
	private RelativeLayout mRecordLayout;
	private ImageView mRecordLight_1;
	private ImageView mRecordLight_2;
	private ImageView mRecordLight_3;
	private final static int RECORD_NO = 0; // 不在录音
	private final static int RECORD_ING = 1; // 正在录音
	private final static int RECORD_ED = 2; // 完成录音
	/**
	 * Holds RECORD_NO, RECORD_ING or RECORD_ED; it is written by the main thread and read by the
	 * polling thread, whose loop runs only while it equals RECORD_ING.
	 */
	private int mRecord_State = 0; // 录音的状态
	/**
	 * Seconds elapsed, advanced by 0.2 per 200 ms tick on the polling thread; ten ticks give
	 * roughly 2.0.
	 */
	private float mRecord_Time;
	private double mRecord_Volume; // 麦克风获取的音量值 ！
	private ProgressBar mRecordProgressBar;
	/**
	 * The polling thread requests a stop at MAX_TIME - 5, so with 60 the stop happens near 55
	 * seconds; the recorder also has its own 60-second cap.
	 */
	private static final int MAX_TIME = 60;    // 最长录制时间，单位秒，0为无时间限制
	private static final int MIN_TIME = 2;        // 最短录制时间，单位秒，0为无时间限制，建议设为1
	private TextView mRecordTime;
	private ImageView mRecordVolume;
	/**
	 * Pixel sizes for one step of the volume bar and its full height, converted from dp in
	 * autoInit.
	 */
	private int mMINVolume;
	private int mMAXVolume;
	private Animation mRecordLight_1_Animation;
	private Animation mRecordLight_2_Animation;
	private Animation mRecordLight_3_Animation;
	/**
	 * Shows the three recording lights one by one (what 0, 1 and 2) and hides them all on what 3;
	 * the delayed show messages check the state, so a light that comes due after recording ends
	 * stays hidden.
	 */
	Handler mRecordLightHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_1.setVisibility(View.VISIBLE);
					mRecordLight_1_Animation = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.voice_anim);
					mRecordLight_1.setAnimation(mRecordLight_1_Animation);
					mRecordLight_1_Animation.startNow();
				}
				break;
			case 1:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_2.setVisibility(View.VISIBLE);
					mRecordLight_2_Animation = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.voice_anim);
					mRecordLight_2.setAnimation(mRecordLight_2_Animation);
					mRecordLight_2_Animation.startNow();
				}
				break;
			case 2:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_3.setVisibility(View.VISIBLE);
					mRecordLight_3_Animation = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.voice_anim);
					mRecordLight_3.setAnimation(mRecordLight_3_Animation);
					mRecordLight_3_Animation.startNow();
				}
				break;
			// Only lights whose animation has already been created are cleared, so a stop sent
			// before the later lights appear leaves them untouched.
			case 3:
				if (mRecordLight_1_Animation != null) {
					mRecordLight_1.clearAnimation();
					mRecordLight_1_Animation.cancel();
					mRecordLight_1.setVisibility(View.GONE);
				}
				if (mRecordLight_2_Animation != null) {
					mRecordLight_2.clearAnimation();
					mRecordLight_2_Animation.cancel();
					mRecordLight_2.setVisibility(View.GONE);
				}
				if (mRecordLight_3_Animation != null) {
					mRecordLight_3.clearAnimation();
					mRecordLight_3_Animation.cancel();
					mRecordLight_3.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	/**
	 * Runs on the main thread for the polling thread: what 0 ends the recording, and what 1
	 * redraws the elapsed time and the volume bar.
	 */
	Handler mRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The polling thread may send this several times near the limit; doStopAudioEvent acts
			// only while the state is RECORD_ING, so the extra messages do nothing.
			case 0:
				doStopAudioEvent();
				break;
			case 1:
				mRecordProgressBar.setProgress((int) mRecord_Time);
				mRecordTime.setText((int) mRecord_Time + "″");
				LayoutParams lParams = mRecordVolume.getLayoutParams();
				// Maps the latest amplitude to bar steps that roughly double in width at the low
				// end: for example an amplitude of 1000 falls in the 800–1600 band and gives 4 ×
				// mMINVolume, which is 36 px when mMINVolume is 9 px.
				if (mRecord_Volume < 200.0) {
					lParams.height = mMINVolume; // 声音输入控制 ^_^ ~ | ！
				} else if (mRecord_Volume > 200.0 && mRecord_Volume < 400) {
					lParams.height = mMINVolume * 2;
				} else if (mRecord_Volume > 400.0 && mRecord_Volume < 800) {
					lParams.height = mMINVolume * 3;
				} else if (mRecord_Volume > 800.0 && mRecord_Volume < 1600) {
					lParams.height = mMINVolume * 4;
				} else if (mRecord_Volume > 1600.0 && mRecord_Volume < 3200) {
					lParams.height = mMINVolume * 5;
				} else if (mRecord_Volume > 3200.0 && mRecord_Volume < 5000) {
					lParams.height = mMINVolume * 6;
				} else if (mRecord_Volume > 5000.0 && mRecord_Volume < 7000) {
					lParams.height = mMINVolume * 7;
				} else if (mRecord_Volume > 7000.0 && mRecord_Volume < 10000) {
					lParams.height = mMINVolume * 8;
				} else if (mRecord_Volume > 10000.0 && mRecord_Volume < 14000) {
					lParams.height = mMINVolume * 9;
				} else if (mRecord_Volume > 14000.0 && mRecord_Volume < 17000) {
					lParams.height = mMINVolume * 10;
				} else if (mRecord_Volume > 17000.0 && mRecord_Volume < 20000) {
					lParams.height = mMINVolume * 11;
				} else if (mRecord_Volume > 20000.0 && mRecord_Volume < 24000) {
					lParams.height = mMINVolume * 12;
				} else if (mRecord_Volume > 24000.0 && mRecord_Volume < 28000) {
					lParams.height = mMINVolume * 13;
				} else if (mRecord_Volume > 28000.0) {
					lParams.height = mMAXVolume;
				}
				mRecordVolume.setLayoutParams(lParams);
				break;
			}
		}
	};

	/**
	 * Finishes an upload on the main thread by hiding the progress indicator, refreshing the list
	 * and scrolling to the newest row.
	 */
	Handler mListViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				showProgress(false);
				LogUtil.d("mListViewHandler", "refresh:" + listMsg.size());
				adapterChat.notifyDataSetChanged();
				listviewChat.setSelection(adapterChat.getCount() - 1);
				break;
			}

		}
	};

	/**
	 * Handles messages posted from elsewhere: what 1 saves an incoming message and shows it unless
	 * the database already holds its id for this peer, and what 10 only appends to the view
	 * without saving.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				MessageInfo m = (MessageInfo) msg.obj;
				DBManager db = new DBManager(ChatActivity.this);
				// The existence check uses the message id together with fid, so a message that is
				// delivered twice is stored and listed only once.
				if (!db.isExistsMessage(m.getMsgid(), fid)) {
					db.saveMessage(m);
					listMsg.add(m);
				}
				db.closeDB();
				adapterChat.notifyDataSetChanged();
				listviewChat.setSelection(adapterChat.getCount() - 1);
				break;
			}
			case 10: {
				MessageInfo mi = (MessageInfo) msg.obj;
				listMsg.add(mi);
				adapterChat.notifyDataSetChanged();
				listviewChat.setSelection(adapterChat.getCount() - 1);
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		init();
		init_layout();
		inItLayout();
		autoInit();
		updateName();
		setMemberEvent();
		setBackEvent();
		setSendEvent();
		setMoreEvent();
		setFaceEvent();
		setPictureEvent();
		setVideoEvent();
		setLocationEvent();
		setRecordEvent();
		setListViewEvent();
		msgTextEvent();
		voiceChange();
		// With no network, onCreate returns here and skips the panel animations, the gesture
		// detector, the speech button and loading of the stored history.
		if (!Util.isNetWorkAvailable(this)) {
			Util.toast(R.string.no_connection);
			return;
		}
		animation_out = AnimationUtils.loadAnimation(this,
				R.anim.enter_top_buttom_vieo);
		animation_in = AnimationUtils.loadAnimation(this,
				R.anim.enter_buttom_top_vieo);

		mGestureDetector = new GestureDetector(this);
		voiceSpeak();
		
		LogUtil.d("ok", "oncreate chat");
		loadData();
		LogUtil.d("ok", "oncreate chat finished");
	}

	/**
	 * Replaces listMsg with the 25 messages read for fid, hands the new list to the adapter and
	 * scrolls to the last row.
	 */
	private void loadData() {
		LogUtil.d("chatactivity", "loadData");
		DBManager db = new DBManager(this);
		listMsg = db.queryMessages(fid, 25);
		adapterChat.setListMsg(listMsg);
		adapterChat.notifyDataSetChanged();
		listviewChat.setSelection(adapterChat.getCount() - 1);
		db.closeDB();
	}
	private ImageButton speechRecognition;
	/**
	 * The recognizer lookup runs once at set-up; the click then checks that list and shows a toast
	 * instead of starting recognition when no activity handles the speech intent.
	 */
	private void voiceSpeak(){
		speechRecognition = (ImageButton) findViewById(R.id.speechRecognition);
		PackageManager pm = getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities(
		        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
	    speechRecognition.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (activities.size() == 0) {  
					Util.toast("对不起,您的手机不支持语音识别程序！");
		        }else{
		        	LogUtil.d("activitys is ", activities.size()+"");
		        	startVoiceRecognitionActivity();
		        }
			}});
		
	}
	/**
	 * Starts free-form speech recognition with a prompt; the recognized text comes back in
	 * onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
	 */
	private void startVoiceRecognitionActivity(){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		 intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);  
		 intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "米信-语音识别");  
		 startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void autoInit() {
		// Converts dp to pixels for the current density: at a density of 2.0, 4.5 dp becomes 9 px
		// and 65 dp becomes 130 px.
		mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources().getDisplayMetrics());
		mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, getResources().getDisplayMetrics());
	}

	private void inItLayout() {
		mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		mRecordTime = (TextView) findViewById(R.id.voice_record_time);
		mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
		mRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
		// The recording overlay starts hidden and appears only while the record button is held.
		mRecordLayout.setVisibility(View.GONE);
	}

	private void init_layout() {
		msgText = (EditText) findViewById(R.id.chat_text);
		chat_more_type = (RelativeLayout) findViewById(R.id.chat_more_type);
		emotions = (HorizontalScrollView) findViewById(R.id.chat_emotion_list);
		send = (ImageButton) findViewById(R.id.chat_send);
		voice_voi = (ImageButton) findViewById(R.id.voice_voi);
		rl_recording = (Button) findViewById(R.id.chat_recording);
	}

	/**
	 * Tapping the input closes the more panel and the emoji strip so they do not stay open under
	 * the keyboard.
	 */
	private void msgTextEvent() {
		msgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 chat_more_type.setVisibility(View.GONE);
				 emotions.setVisibility(View.GONE);
				 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			}});
		msgText.addTextChangedListener(textWatcher);
	}

	/**
	 * Toggles between typing and hold-to-record: hiding the input also closes the panels and the
	 * keyboard, and showing it again hides the record button and overlay and restores the send
	 * button according to the current text.
	 */
	private void voiceChange() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		voice_voi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msgText.getVisibility() == View.VISIBLE) {
					msgText.setVisibility(View.GONE);
					send.setVisibility(View.GONE);
					chat_more_type.setVisibility(View.GONE);
					emotions.setVisibility(View.GONE);
					rl_recording.setVisibility(View.VISIBLE);
					voice_voi.setBackgroundResource(R.drawable.keyboard);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				} else {
					rl_recording.setVisibility(View.GONE);
					showSendBtn();
					msgText.setVisibility(View.VISIBLE);
					msgText.requestFocus();
					mRecordLayout.setVisibility(View.GONE);
					voice_voi.setBackgroundResource(R.drawable.ic_chat_audio);
				}
			}
		});
	}

	// 显示/隐藏发送按钮
	private void showSendBtn() {
		send.setVisibility(msgText.getText().length() > 0 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Returns the part before the first '@', so "a@b" gives "a", and gives an empty string for
	 * null.
	 */
	private String parseJid(String str) {
		if (str == null)
			return "";
		return str.split("@")[0];
	}

	private void init() {
	}

	/**
	 * A send needs a network connection and non-blank text; the message is shown and saved locally
	 * right away, and its id is whatever sendMessage returns.
	 */
	private void setSendEvent() {
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isNetWorkAvailable(ChatActivity.this)) {
					Util.toast(R.string.no_connection);
					return;
				}
				if (msgText == null) {
					LogUtil.d("chat", "chat msgText null");
					msgText = (EditText) findViewById(R.id.chat_text);
				}
				String text = msgText.getText().toString();
				if (Util.isBlank(text))
					return;
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				// Type 1 marks a text send in the codes used by this class: 3 picture, 4 audio, 5
				// video, 6 location.
				String messageId = sendMessage(1, text, "");// 返回messageid

				MessageInfo bean = new MessageInfo();
				bean.setMsgid(messageId);
				// "2" marks a message sent by this user and "1" one from the peer, the rule the
				// location viewer branch below also follows.
				bean.setMtype("2");
				bean.setRoomid(fid);
				bean.setFid(fid);
				bean.setFtype(getApp().getMy().getCtype());
				bean.setFnick(getApp().getMy().getUserName());
				bean.setBody(text);
				bean.setMime("text");
				bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
				LogUtil.d("lemi", "chat to:" + fid);
				saveMessageLog(bean);
				listMsg.add(bean);
				adapterChat.notifyDataSetChanged();
				listviewChat.setSelection(adapterChat.getCount() - 1);
				// Clearing the field fires the text watcher, which hides the send button again.
				msgText.setText("");

			}
		});
	}

	/**
	 * Returns an empty id and shows a toast when there is no network; otherwise returns null, and
	 * every caller stores that result as the message id.
	 */
	private String sendMessage(int type, String path, String length) {
		
		if (!Util.isNetWorkAvailable(this)) {
			Util.toast(R.string.no_connection);
			return "";
		}
		return null;
	}

	/**
	 * Builds the avatar map handed to the adapter: the peer's id from the "dmobile" extra maps to
	 * the "dphotourl" extra, and this user's id maps to their own photo when one is set.
	 */
	private void setPhotoURLMap() {
		HashMap<String, String> photosMap = new HashMap<String, String>();
		String dmobile = getIntent().getStringExtra("dmobile");
		String url = getIntent().getStringExtra("dphotourl");
		photosMap.put(dmobile, url);
		if (getApp().getMy() != null && getApp().getMy().getCphotourl() != null)
			photosMap.put(getApp().getCid(), getApp().getMy().getCphotourl());

		adapterChat.setPhotosMap(photosMap);
	}

	/**
	 * Has to run before loadData and onRefresh because it creates adapterChat, listviewChat and
	 * mHandler; with TRANSCRIPT_MODE_ALWAYS_SCROLL the list also follows new rows as they arrive.
	 */
	private void setListViewEvent() {
		adapterChat = new ChatListAdapter(this, listMsg);
		adapterChat.setSinglechat(true);
		setPhotoURLMap();
		listviewChat = (XListView) findViewById(R.id.chat_list_view);
		listviewChat.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listviewChat.setAdapter(adapterChat);
		listviewChat.setPullLoadEnable(true);
		listviewChat.setXListViewListener(this);
		mHandler = new Handler();
		listviewChat.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A position larger than the row id is treated as shifted by the list's header row
				// and moved back by one before indexing the adapter's messages.
				if(pos > id){
					pos --;
				}
				MessageInfo msg = adapterChat.getListMsg().get(pos);
				stopPlayer();
				if ("audio".equalsIgnoreCase(msg.getMime())) {
					v_audio = view;
					playAudio(msg.getEx1(), v_audio);
				} else if ("video".equalsIgnoreCase(msg.getMime())) {
					Intent i = new Intent(ChatActivity.this,VideoViewerActivity.class);
					i.putExtra("url", msg.getEx1());
					startActivity(i);
				}else if ("picture".equalsIgnoreCase(msg.getMime())) {
					Intent intent = new Intent(ChatActivity.this,PictureViewerActivity.class);
					intent.putExtra("url", msg.getEx1());
					startActivity(intent);
				} else if ("location".equals(msg.getMime())) {
					Intent i = new Intent(ChatActivity.this,LocationViewerActivity.class);
					i.putExtra("latitude", msg.getEx1());
					i.putExtra("longitude", msg.getEx2());
					i.putExtra("owner", "1".equals(msg.getMtype()) ? nickName+ "分享的位置"
											: "我分享的位置"); // 1表示对方，2表示自己
					startActivity(i);
				}
			}
		});

		// Long-clicking a text message copies its body to the clipboard; the header count is
		// subtracted so the list position matches listMsg, and the press is always consumed.
		listviewChat.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

				MessageInfo msg = listMsg.get(position - listviewChat.getHeaderViewsCount());
				if ("text".equals(msg.getMime())) {						
					ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					c.setText(msg.getBody());
					Toast.makeText(ChatActivity.this, "内容已复制", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		adapterChat.notifyDataSetChanged();
		listviewChat.setSelection(adapterChat.getCount() - 1);
	}

	/**
	 * Uses the "stuname" extra as the title, and keeps the layout's default title when the extra
	 * is blank.
	 */
	private void updateName() {
		String name = getIntent().getStringExtra("stuname");
		
		TextView nametext = (TextView) findViewById(R.id.chat_title);
		if (!Util.isBlank(name))
			nametext.setText(name);
	}

	@Override
	protected void setBackEvent() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ImageLoader.getInstance().stop();
				overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			}
		});
	}

	private void setMemberEvent() {
		ImageView member = (ImageView) findViewById(R.id.chat_member);
		// INVISIBLE rather than GONE keeps the icon's space in the title bar.
		member.setVisibility(View.INVISIBLE);
	}

	private Animation animation_out;
	private Animation animation_in;
	private GestureDetector mGestureDetector;
	/**
	 * Toggles the attachment panel; opening it also hides the keyboard and the recording overlay,
	 * and closing it also hides the emoji strip.
	 */
	private void setMoreEvent() {
		more = (ImageButton) findViewById(R.id.chat_more);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chat_more_type.getVisibility() == View.VISIBLE) {
					chat_more_type.setAnimation(animation_in);
					chat_more_type.setVisibility(View.GONE);
					emotions.setVisibility(View.GONE);
					more.setBackgroundResource(R.drawable.ic_chat_more);
				} else {
					chat_more_type.setVisibility(View.VISIBLE);
					chat_more_type.setAnimation(animation_out);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
					more.setBackgroundResource(R.drawable.navbutton);
					mRecordLayout.setVisibility(View.GONE) ;
				}
			}
		});
	}

	/**
	 * The emoji grid is filled once here before the button is wired; showing the strip also
	 * switches back to text input so a chosen emoji has a field to land in.
	 */
	private void setFaceEvent() {
		initEmotions();
		ImageButton face = (ImageButton) findViewById(R.id.chat_face);
		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HorizontalScrollView emotions = (HorizontalScrollView) findViewById(R.id.chat_emotion_list);
				if (emotions.getVisibility() == View.VISIBLE) {
					emotions.setVisibility(View.GONE);
				} else {
					emotions.setVisibility(View.VISIBLE);
					showSendBtn();
					voice_voi.setBackgroundResource(R.drawable.ic_chat_audio);
					msgText.setVisibility(View.VISIBLE);
					rl_recording.setVisibility(View.GONE);
					msgText.requestFocus();
				}
			}
		});
	}

	/**
	 * The target file name is chosen on every choice, before either branch; choice 0 opens the
	 * gallery (PHOTOZOOM), otherwise the camera writes straight into pictureFile (PHOTOHRAPH).
	 */
	private void setPictureEvent() {
		ImageButton picture = (ImageButton) findViewById(R.id.chat_picture);
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ChatActivity.this).setTitle("请选择")
						.setSingleChoiceItems(new String[] { "从相片中导入", "现在拍照" },0, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										pictureFile = new File(Util.getPictureDir()+ Util.getNowStr("yyyyMMddHHmmssSSS")+ ".jpg");
										if (0 == which) {
											dialog.dismiss();
											Intent intent = new Intent(Intent.ACTION_PICK, null);
											intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
											startActivityForResult(intent,PHOTOZOOM);
										} else {
											Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
											startActivityForResult(intent,PHOTOHRAPH);
											dialog.dismiss();
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Both choices return under VIDEORESOULT; the picked or recorded video's file path is read
	 * from the returned URI in onActivityResult.
	 */
	private void setVideoEvent() {
		ImageButton video = (ImageButton) findViewById(R.id.chat_video);
		video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ChatActivity.this)
						.setTitle("请选择")
						.setSingleChoiceItems(new String[] { "选择视频", "录制视频" }, 0,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if (0 == which) {
											dialog.dismiss();
											Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
											intent.setType("video/*");
											Intent wrapperIntent = Intent.createChooser(
															intent, null);
											startActivityForResult(wrapperIntent,VIDEORESOULT);
										} else {
											Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
											intent.putExtra(
													"android.intent.extra.durationLimit",
													60 * 1000);
											startActivityForResult(intent,VIDEORESOULT);
											dialog.dismiss();
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	private void setLocationEvent() {
		ImageButton location = (ImageButton) findViewById(R.id.chat_location);
		location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this,LocationShareActivity.class);
				startActivityForResult(intent, LOCATERESOULT);
			}
		});
	}

	/**
	 * Press starts a recording and release ends it; without a network neither happens, and the
	 * listener always returns false so the button still gets its own touch handling.
	 */
	private void setRecordEvent() {
		rl_recording = (Button) findViewById(R.id.chat_recording);
		rl_recording.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!Util.isNetWorkAvailable(ChatActivity.this)) {
					Util.toast(R.string.no_connection);
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					mRecordLayout.setVisibility(View.VISIBLE);
					// Ignoring a second press while recording keeps only one polling thread and
					// one recorder alive.
					if (mRecord_State != RECORD_ING) {
						startRecordLightAnimation(); // 开始灯光效果动画
						mRecord_State = RECORD_ING; // 改变录音状态
						startRecordAudio();
						// 录音线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The polling thread samples every 200 ms, storing elapsed time
								// and the latest amplitude for mRecordHandler to draw, and ends
								// once the state leaves RECORD_ING.
								mRecord_Time = 0;
								while (mRecord_State == RECORD_ING) {
									if (MAX_TIME != 0) {
										// Near the limit the loop skips the sleep and keeps
										// posting stop requests until the main thread changes the
										// state.
										if (mRecord_Time >= (MAX_TIME - 5)) {
											mRecordHandler.sendEmptyMessage(0); // 接近最长录制时间，停止录音
											continue;
										}
									}
									try {
										Thread.sleep(200);
										mRecord_Time = (float) (mRecord_Time + 0.2);
										if (mRecord_State == RECORD_ING) {
											mRecord_Volume = getAmplitude();
											mRecordHandler.sendEmptyMessage(1);
										}
									} catch (InterruptedException e) {
										LogUtil.d("mx", e);
									}

								}
							}
						}).start();
					}
					break;
				case MotionEvent.ACTION_UP: // 放开
					doStopAudioEvent();
					break;
				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Stops the recorder and the lights, then either discards a clip of 2 seconds or less and
	 * resets the overlay, or shows and uploads the clip as an audio message.
	 */
	private void doStopAudioEvent() {
		if (mRecord_State == RECORD_ING) // 正在录音
		{
			stopRecordLightAnimation();
			mRecord_State = RECORD_ED;
			stopRecordAudio();
			mRecord_Volume = 0;
			// For example, a release after about 1.6 s of ticks is reported as too short, and the
			// state goes back to RECORD_NO so the next press can record again.
			if (mRecord_Time <= MIN_TIME) // 判断所求时间< 要求时间，提示
			{
				Toast.makeText(ChatActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
				mRecord_State = RECORD_NO; // 表示没在录音
				mRecord_Time = 0;
				mRecordTime.setText("0″");
				mRecordProgressBar.setProgress((int) mRecord_Time);
				LayoutParams lParams = mRecordVolume.getLayoutParams();
				lParams.height = 0;
				mRecordVolume.setLayoutParams(lParams);
			} else {
					//发送文件
				long sec = this.endAudioRecord-this.startAudioRecord;
				// The length sent with the clip is the wall-clock difference in milliseconds, so a
				// 5.3-second hold gives "5300"; a failed start leaves startAudioRecord at 0 and
				// nothing is sent.
				if(sec > 0 && startAudioRecord > 0 && startAudioRecord > 0){
					showProgress(true);
					MessageInfo bean = new MessageInfo();
					bean.setMsgid(""+System.currentTimeMillis());
					bean.setMtype("2");
					bean.setRoomid(fid);
					bean.setFid(fid);
					bean.setFtype(getApp().getMy().getCtype());
					bean.setFnick(getApp().getMy().getUserName());
					bean.setBody("");
					bean.setMime("audio");
					bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
					bean.setEx1(voiceFile.getAbsolutePath());
					bean.setEx2(String.valueOf(sec));
					listMsg.add(bean);
					adapterChat.notifyDataSetChanged();
					listviewChat.setSelection(adapterChat.getCount()-1);
					// Type 4 is the audio code; the clip length travels as the extra value of the
					// upload.
					new UploadFileTask(voiceFile.getAbsolutePath(),4,String.valueOf(sec),bean).execute();
					// The timestamps are reset only after a send, so the next recording cannot
					// reuse the old pair.
					this.startAudioRecord = 0;
					this.endAudioRecord = 0;
				}
					mRecordLayout.setVisibility(View.GONE);
			}
        }
	}

	/**
	 * Schedules the three lights at 0, 1 and 2 seconds after the press.
	 */
	private void startRecordLightAnimation() {
		mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
	}

	private void stopRecordLightAnimation() {
		mRecordLightHandler.sendEmptyMessage(3);
	}

	/**
	 * MediaRecorder.getMaxAmplitude reports the peak since the previous call, so each 200 ms poll
	 * sees the loudest sample of that interval; without a recorder it returns 0.
	 */
	public double getAmplitude() {
		if (recorder != null)
			return (recorder.getMaxAmplitude());
		else
			return 0;
	}

	public void stop() throws IOException {
		recorder.stop();
		recorder.release();
	}

	/**
	 * Stops and releases the player and sets it to null, and stops the playing clip's animation;
	 * playAudio builds a fresh player for the next clip.
	 */
	private void stopPlayer() {
		LogUtil.d("playaudio", "playing,stopping...");
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (inAnim != null) {
			inAnim.stop();
		}
	}

	/**
	 * Starts the tapped row's speaker animation and plays the clip from its path or URL once
	 * asynchronous preparation finishes; when playback completes, stopPlayer releases the player.
	 */
	private void playAudio(String url, View bgView) {
		LogUtil.d("chatroom playaudio", url);
		if (url != null) {
			if (inAnim != null) {
				inAnim.stop();
			}
			anim = (ImageView) bgView.findViewById(R.id.chat_audio);
			inAnim = (AnimationDrawable) anim.getBackground();
			inAnim.start();
			// When this is called from a row tap, stopPlayer has already run, so player is null
			// and a new player is always created.
			if (player != null && player.isPlaying())
				stopPlayer();
			else {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.reset();
				try {
					player.setDataSource(url);
					player.prepareAsync();
					player.setOnPreparedListener(new OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							LogUtil.d("playaudio", "starting....");
							mp.start();
							LogUtil.d("playaudio", "started");
						}
					});
					player.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlayer();
						}
					});
				} catch (Exception ex) {
					LogUtil.d("playaudio failed in chat", ex);
				}
			}
		}
	}

	/**
	 * Records AMR-NB audio from the microphone into a timestamp-named .3gp file; on any failure it
	 * releases the recorder and resets the state, lights and overlay so the release does nothing.
	 */
	private void startRecordAudio() {
		startAudioRecord =  System.currentTimeMillis();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINESE);
			String strDate = sdf.format(new Date());
			voiceFile = new File(Util.getAudioDir(), strDate + ".3gp");
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.setMaxDuration(60 * 1000);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtil.d("mx", e);
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			// A start time of 0 is what stops doStopAudioEvent from sending a clip after a failed
			// start.
			startAudioRecord = 0;
			mRecord_State = RECORD_NO;
			stopRecordLightAnimation();
			mRecordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The end time is taken before stopping, and the recorder is released and cleared even when
	 * stop throws.
	 */
	private void stopRecordAudio() {
		endAudioRecord =  System.currentTimeMillis();
		if (recorder != null) {
			try {
				recorder.stop();
				recorder.release();
				recorder = null;
			} catch (Exception e) {
				LogUtil.d("mx", e);
				recorder.release();
				recorder = null;
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (getApp().getHandlers().containsKey(fid))
			getApp().getHandlers().remove(fid);
		super.onDestroy();
	}

	private HorizontalScrollView emotions;
	private List<String> resEmotions;

	/**
	 * Builds the emoji grid from drawables named face00 to face89 found through reflection; a
	 * missing name is skipped in both lists, so grid position i always matches resEmotions index
	 * i.
	 */
	public void initEmotions() {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		resEmotions = new ArrayList<String>();

		for (int i = 0; i <= 89; i++) {
			HashMap<String, Object> emotions = new HashMap<String, Object>();
			String efile = "face" + new DecimalFormat("00").format(i);
			try {
				Field f = R.drawable.class.getDeclaredField(efile);
				emotions.put("item", f.getInt(R.drawable.class));
				lstImageItem.add(emotions);
				resEmotions.add(efile);
			} catch (SecurityException e) {
				LogUtil.d("mx", e);
			} catch (NoSuchFieldException e) {
				LogUtil.d("mx", e);
			} catch (IllegalArgumentException e) {
				LogUtil.d("mx", e);
			} catch (IllegalAccessException e) {
				LogUtil.d("mx", e);
			}
		}
		GridView emotionsView = (GridView) findViewById(R.id.chat_emotion_view);
		SimpleAdapter emotionAdapter = new SimpleAdapter(this, lstImageItem,
				R.layout.emotion_item, new String[] { "item" },new int[] { R.id.emotion_item });
		emotionsView.setAdapter(emotionAdapter);
		emotionsView.setVisibility(View.VISIBLE);
		emotionAdapter.notifyDataSetChanged();
		emotionsView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The chosen emoji is inserted at the cursor as ":-faceNN" text carrying an image
				// span, so the stored body keeps the text code.
				String efile = resEmotions.get(position);
				SpannableString span = txt2Img(":-" + efile);
				int cursor = msgText.getSelectionStart();
				msgText.getText().insert(cursor, span);
			}
		});
	}

	/**
	 * Replaces each ":-" code with the drawable it names, assuming the fixed width of the faceNN
	 * names: ":-face07" gives end = start + 8, the phrase "face07" and a span over all 8
	 * characters. Scanning stops at a code that would run past the end, and unknown names are
	 * logged and left as text.
	 */
	public SpannableString txt2Img(String content) {
		SpannableString ss = new SpannableString(content);
		int start = 0;
		while (content.indexOf(":-", start) != -1) {
			start = content.indexOf(":-", start);
			int end = start + 8;
			if (end > content.length())
				break;
			String phrase = content.substring(start + 2, end);
			try {
				Field f = R.drawable.class.getDeclaredField(phrase);
				final int i = f.getInt(R.drawable.class);
				Drawable drawable = this.getResources().getDrawable(i);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (SecurityException e) {
				LogUtil.d("mx", e);
			} catch (NoSuchFieldException e) {
				LogUtil.d("mx", e);
			} catch (IllegalArgumentException e) {
				LogUtil.d("mx", e);
			} catch (IllegalAccessException e) {
				LogUtil.d("mx", e);
			}
			// Moving one character past the match keeps indexOf from finding the same ":-"
			// forever.
			++start;
		}
		return ss;
	}

	/**
	 * Compresses the image to a new "C"-prefixed file bounded by the screen size, shows it as a
	 * picture message, then uploads the compressed copy with type 3.
	 */
	private void sendPicture(Uri uri) {
		showProgress(true);
		File pictureFileForUpdate = new File(Util.getPictureDir() +"C"+ Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg");
		ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
		options.uri = uri;
		options.destFile = pictureFileForUpdate;
		options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
		options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
		ImageCompress compress = new ImageCompress();
		compress.compressFromUri(this, options);
		LogUtil.d("dd", "compress:"+pictureFileForUpdate.getAbsolutePath());
		MessageInfo bean = new MessageInfo();
		bean.setMsgid(""+System.currentTimeMillis());
		bean.setMtype("2");
		bean.setRoomid(fid);
		bean.setFid(fid);
		bean.setFtype(getApp().getMy().getCtype());
		bean.setFnick(getApp().getMy().getUserName());
		bean.setBody("");
		bean.setMime("picture");
		bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		bean.setEx1(pictureFileForUpdate.getAbsolutePath());
		listMsg.add(bean);
		adapterChat.notifyDataSetChanged();
		listviewChat.setSelection(adapterChat.getCount() - 1);
		showToast(this, "发送图片...");
		new UploadFileTask(pictureFileForUpdate.getAbsolutePath(),3,"",bean).execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri photoFile = null;
		if (resultCode != NONE) { // 有选择
			if (requestCode == PHOTOHRAPH) { // 拍照结果
				photoFile = Uri.fromFile(pictureFile);
				sendPicture(photoFile);
			} else if (intent != null) { // 相册结果
				if (requestCode == PHOTOZOOM) {
					photoFile = intent.getData();
				}
				if (photoFile != null) {
					sendPicture(photoFile);
				}
				// Matches the crop request from startPhotoZoom, which returns the bitmap in the
				// "data" extra; it is written as JPEG at quality 75 into pictureFile and then
				// uploaded like other pictures.
				if (requestCode == PHOTORESOULT) { // 照相完毕
					Bundle extras = intent.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						try {
							// 创建一个以当前时间为名称的文件
							FileOutputStream out = new FileOutputStream(
									pictureFile);
							// 把相机返回的图片压缩后输出
							photo.compress(CompressFormat.JPEG, 75, out);
						} catch (Exception e) {
							LogUtil.d("qqt", "error", e);
							return;
						}
						// 在这里开始异步
						showProgress(true);
						MessageInfo bean = new MessageInfo();
						bean.setMsgid(""+System.currentTimeMillis());
						bean.setMtype("2");
						bean.setRoomid(fid);
						bean.setFid(fid);
						bean.setFtype(getApp().getMy().getCtype());
						bean.setFnick(getApp().getMy().getUserName());
						bean.setBody("");
						bean.setMime("picture");
						bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
						bean.setEx1(pictureFile.getAbsolutePath());
						listMsg.add(bean);
						adapterChat.notifyDataSetChanged();
						listviewChat.setSelection(adapterChat.getCount() - 1);
						showToast(this, "发送图片...");
						new UploadFileTask(pictureFile.getAbsolutePath(),3,"",bean).execute();
					}
				}
				// The video's path comes from the "_data" column of the returned URI; when no path
				// can be read, nothing is sent.
				if(requestCode == VIDEORESOULT){
					Uri videoUri = intent.getData();
					String recordedVideoFilePath = null;
					Cursor cursor = managedQuery(videoUri,null,null,null, null);
					if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0)
						recordedVideoFilePath =cursor.getString(cursor.getColumnIndex("_data"));
					if (recordedVideoFilePath != null) {
					showProgress(true);
					MessageInfo bean = new MessageInfo();
					bean.setMsgid(""+System.currentTimeMillis());
					bean.setMtype("2");
					bean.setRoomid(fid);
					bean.setFid(fid);
					bean.setFtype(getApp().getMy().getCtype());
					bean.setFnick(getApp().getMy().getUserName());
					bean.setBody("");
					bean.setMime("video");
					bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
					bean.setEx1(recordedVideoFilePath);
					listMsg.add(bean);
					adapterChat.notifyDataSetChanged();
					listviewChat.setSelection(adapterChat.getCount() - 1);
					showToast(this, "发送视频...");
					new UploadFileTask(recordedVideoFilePath,5,"",bean).execute();
					}
				}
			    // RESULT_OK passes the cancel check above; the first and usually most likely match
			    // becomes the input text.
			    if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {   
			    	ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);   
			    	msgText.setText(matches.get(0));
			    }
				// Location messages are not uploaded: latitude and longitude go to sendMessage and
				// into ex1 and ex2, and the message is saved at once.
				if(requestCode == LOCATERESOULT){
					String lat = intent.getStringExtra("lat");
					String lon = intent.getStringExtra("long");
					String messageId = sendMessage(6,lat,lon);
					MessageInfo bean = new MessageInfo();
					bean.setMsgid(messageId);
					bean.setMtype("2");
					bean.setRoomid(fid);
					bean.setFid(fid);
					bean.setFtype(getApp().getMy().getCtype());
					bean.setFnick(getApp().getMy().getUserName());
					bean.setBody("");
					bean.setMime("location");
					bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
					bean.setEx1(lat);
					bean.setEx2(lon);
					listMsg.add(bean);
					adapterChat.notifyDataSetChanged();
					listviewChat.setSelection(adapterChat.getCount() - 1);
					saveMessageLog(bean);
				}
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	/**
	 * Opens a DBManager, saves the message and closes it on each call.
	 */
	private void saveMessageLog(MessageInfo bean) {
		DBManager db = new DBManager(this);
		LogUtil.d("save mi", bean.toString());
		db.saveMessage(bean);
		db.closeDB();
	}

	/**
	 * 启动裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 430);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		// Request code 3 equals PHOTORESOULT, and "return-data" makes the cropper return the
		// 300×430 result as a bitmap handled in onActivityResult.
		startActivityForResult(intent, 3);
	}

	/**
	 * A fling counts only when it moves more than 120 px horizontally; a minimum velocity of 0
	 * accepts any nonzero speed.
	 */
	private int verticalMinDistance = 120;
	private int minVelocity = 0;
	private Handler mHandler ;
	/**
	 * Uploads one media file in the background, then on the main thread sends the message with the
	 * returned URL, stores the id, saves it, and asks mListViewHandler to refresh the list.
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private String path;
		private int type;
		private String url;
		private MessageInfo bean;
		// 初始化一个任务 构造一些初始化参数在这里传
		private String more;
		public UploadFileTask(String path, int type,String more, MessageInfo bean) {
			this.path = path;
			this.type = type;
			this.more = more;
			this.bean = bean;
		}

		@Override
		protected String doInBackground(String... params) {
			if(Util.isBlank(path))
				return "";
			// A blank path skips the upload and leaves url null.
			url = Util.uploadFile(path, "m",getApp().getCid(),"0");
			return url;
		}

		// 在主线程启动
		@Override
		protected void onPostExecute(String result) {
			// type is 3, 4 or 5 for picture, audio or video, and more carries the audio length in
			// milliseconds or an empty string.
			String msgid = sendMessage(type, url, more);
			bean.setMsgid(msgid);
			saveMessageLog(bean);
			// The bean was shown before the upload started; if onRefresh replaced listMsg in the
			// meantime, this adds it to the new list.
			if(!listMsg.contains(bean))listMsg.add(bean);
			Message msg = mListViewHandler.obtainMessage();
			msg.what = 0;
			msg.obj = null;
			msg.sendToTarget();
		}
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	/**
	 * A rightward fling longer than 120 px closes the chat with the slide-back transition; a
	 * leftward fling does nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			
		}else{
			if (e2.getX() - e1.getX() > verticalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			}
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	/**
	 * Hands touches to the gesture detector so that onFling can see swipes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * Attaches the given listener to the view with resid and makes the view long-clickable.
	 */
	@Override
	protected void setGuestureEvent(OnTouchListener listner,int resid){
		View v = findViewById(resid);
		v.setOnTouchListener(listner);
		v.setLongClickable(true);
	}

	@Override
	public void onBackPressed() {
		finish();
		ImageLoader.getInstance().stop();
		overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
	}
	/**
	 * Handles back on key release by finishing and clearing the image loader's memory cache, and
	 * reports the key as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isExitKey = false ;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			isExitKey = true;
			finish();	
			ImageLoader.getInstance().clearMemoryCache();
		}else{
			isExitKey = super.onKeyUp(keyCode, event);
		}
		return isExitKey ; 
	}
	/**
	 * Ends both the refresh and load-more indicators and resets the refresh time label.
	 */
	private void onLoad() {
		listviewChat.stopRefresh();
		listviewChat.stopLoadMore();
		listviewChat.setRefreshTime("刚刚");
	}
	/**
	 * Pull-to-refresh reloads 25 more stored messages than are shown now, rebuilds adapterChat
	 * around the new list, and keeps the earlier view in place.
	 */
	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				int currRows = listMsg.size();
				LogUtil.d("chatactivity", "loadData");
				DBManager db = new DBManager(ChatActivity.this);
				// listMsg is replaced and a new adapter is built on it, so later appends and
				// notifications reach the list that is actually shown.
				listMsg = db.queryMessages(fid,currRows + 25);
				adapterChat = null ;
				adapterChat = new ChatListAdapter(ChatActivity.this, listMsg);
				adapterChat.setSinglechat(true);
				// The new adapter needs the avatar map again, since the map was set only on the
				// old adapter.
				setPhotoURLMap();
				db.closeDB();
				listviewChat.setAdapter(adapterChat);
				// Selecting new count minus old count keeps the rows shown before in view: going
				// from 25 to 50 messages selects row 25.
				if(listMsg.size() > 0&&listMsg.size()>currRows)
				listviewChat.setSelection(listMsg.size() - currRows);
				onLoad();
			}
		});
	}
	/**
	 * Loading toward newer messages is left empty, since new messages are appended as they are
	 * sent or received.
	 */
	@Override
	public void onLoadMore() {
		
	}
}
