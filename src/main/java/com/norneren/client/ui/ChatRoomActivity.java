/*
 * Runs one group chat room. It loads up to 25 stored messages for the intent's room id into
 * listMsg, which it shares with the application's message map and shows through ChatListAdapter.
 * New entries come from typed text, hold-to-record voice, album or camera pictures, videos, shared
 * locations and from `handler`, which the application object keys by room id. Text and location
 * messages are saved to the local database at once. Media messages are shown at once and saved by
 * UploadFileTask after the upload. Several Handlers carry work from the record timer thread,
 * delayed light messages and background tasks back to the UI thread. Pull-down refresh reloads a
 * larger window from the database.
 */
package com.norneren.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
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
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.Member;

import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.util.ChatListAdapter;
import com.norneren.client.util.ImageCompress;
import com.norneren.client.util.ImageCompress.CompressOptions;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊主界面
 */
public class ChatRoomActivity extends LemiActivity implements XListView.IXListViewListener {

    /**
     * Set to a fresh timestamped path each time an item in the picture dialog is tapped, and read
     * back in onActivityResult when the camera returns. Being static, it is shared by every
     * instance of this activity.
     */
    private static File pictureFile;
    // 语音识别请求码
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    /**
     * Compared with the result code in onActivityResult; 0 is also the value of
     * Activity.RESULT_CANCELED, so a cancelled picker, camera or recognizer returns before any
     * result is handled.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    /**
     * Request codes for the location picker and for both video paths (pick or record);
     * onActivityResult tells the results apart by these values.
     */
    public static final int LOCATERESOULT = 5;
    public static final int VIDEORESOULT = 4;
    private InputMethodManager imm;
    private EditText msgText;
    private HorizontalScrollView emotions;

    private ChatListAdapter adapterChat;
    private XListView listviewChat;
    private RelativeLayout chat_more_type;
    private View v_audio;

    private ImageButton send, voice_voi, more, speechRecognition;
    private File voiceFile;
    private TextView mRecordTime;
    private ImageView mRecordVolume;
    private ImageView mRecordLight_1;
    private Animation mRecordLight_1_Animation;
    private ImageView mRecordLight_2;
    private Animation mRecordLight_2_Animation;
    private Animation animation_in;
    private Animation animation_out;
    private ImageView mRecordLight_3;
    private Animation mRecordLight_3_Animation;
    private RelativeLayout mRecordLayout;
    private ProgressBar mRecordProgressBar;
    /**
     * Holds RECORD_NO, RECORD_ING or RECORD_ED. The UI thread writes it, and the timer thread
     * started in setRecordEvent polls it to know when to stop ticking.
     */
    private int mRecord_State;
    private String TAG = "ChatRoomActivity";
    private String roomid;
    private String roomname;
    /**
     * The list the adapter renders. init, onResume and onRefresh replace the whole list rather
     * than editing it, so each of them must hand the new list to an adapter, through setListMsg or
     * a new ChatListAdapter.
     */
    private ArrayList<MessageInfo> listMsg = new ArrayList<MessageInfo>();
    /**
     * Maps a member's mobile number to a photo url. showData fills it, and handler message 5
     * passes it to the adapter so that avatars can be drawn.
     */
    private HashMap<String, String> photosMap = new HashMap<String, String>();
    /**
     * Wall-clock milliseconds taken when recording starts and stops. Their difference becomes the
     * voice message duration, and 0 means no stamp is set.
     */
    private long startAudioRecord = 0, endAudioRecord = 0;
    private Button rl_recording;

    // Xlistview
    private Handler mHandler;

    /**
     * In seconds. The timer thread asks for a stop once 55 s (MAX_TIME - 5) have been counted,
     * which comes before the recorder's own 60 000 ms limit.
     */
    private static final int MAX_TIME = 60;// 录音最长时间
    /**
     * A recording whose counted time is 2 s or less is discarded in doStopAudioEvent and never
     * sent.
     */
    private static final int MIN_TIME = 2;// 录音最短时间

    /**
     * States of a single hold-to-record gesture. Only RECORD_ING keeps the timer loop and the
     * light animations running.
     */
    private static final int RECORD_NO = 0;
    private static final int RECORD_ING = 1;
    private static final int RECORD_ED = 2;

    private MediaRecorder recorder;
    private MediaPlayer player;
    private float mRecord_Time;
    /**
     * The recorder's peak amplitude since the previous sample. The timer thread takes a sample
     * every tick, and mRecordHandler maps it to a bar height.
     */
    private double mRecord_Volume;
    /**
     * Pixel heights for the volume bar, computed in autoInit from dp values so that the bar scales
     * with screen density.
     */
    private int mMINVolume;
    private int mMAXVolume;
    private boolean isCompress = false;
    /**
     * Drawable names in the same order as the emoji grid cells, so a grid position maps straight
     * back to its name.
     */
    private List<String> resEmotions;
    /**
     * The frame animation of the voice bubble that is playing now. playAudio and stopPlayer keep
     * it so that it can be stopped.
     */
    private AnimationDrawable inAnim;
    private ImageView anim;
    float[] BT_SELECTED1 = new float[]{
            0.338f, 0.339f, 0.332f, 0, 0,
            0.338f, 0.339f, 0.332f, 0, 0,
            0.338f, 0.339f, 0.332f, 0, 0,
            0, 0, 0, 1, 0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: init fills listMsg before setListViewEvent builds the adapter from
        // it, and inItLayout finds the record overlay that the click handlers set up later will
        // show and hide.
        super.onCreate(savedInstanceState);
        LogUtil.d("IM", "cr oncreate");
        setContentView(R.layout.chatroom_activity_group);
        init_layout();
        // Shows any member data cached under a key made from this class tag and the room id before
        // the network refresh started below.
        showLocalData(TAG + getIntent().getStringExtra("roomid"));
        // Registers the room handler and loads the first page of messages; setListViewEvent,
        // further down, depends on listMsg being filled here.
        init();
        animation_one();
        inItLayout();
        autoInit();
        setBackEvent();
        setMemberEvent();
        setSendEvent();
        setMoreEvent();
        setFaceEvent();
        setPictureEvent();
        setVideoEvent();
        setLocationEvent();
        setRecordEvent();
        // Creates adapterChat. handler, onResume and every send path dereference it, so it has to
        // be created during onCreate.
        setListViewEvent();
        msgTextEvent();
        voiceChange();
        init_layout();
        voiceSpeak();
        // Fetches members off the UI thread; the task posts title and avatar updates back through
        // `handler`.
        new MemberDataTask().execute(); // 从服务器刷新成员
        LogUtil.d("IM", "cr oncreated");
    }

    /**
     * animation_out is played when the more panel opens and animation_in when it closes, as set in
     * setMoreEvent.
     */
    private void animation_one() {
        animation_out = AnimationUtils.loadAnimation(this,
                R.anim.enter_top_buttom_vieo);
        animation_in = AnimationUtils.loadAnimation(this,
                R.anim.enter_buttom_top_vieo);
    }

    /**
     * Checks once, at setup, whether any installed activity handles speech recognition. The
     * listener keeps that list, so a recognizer installed later is only seen after the activity is
     * created again.
     */
    private void voiceSpeak() {
        speechRecognition = (ImageButton) findViewById(R.id.speechRecognition);

        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        speechRecognition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activities.size() != 0) {
                    LogUtil.d("activitys is ", activities.size() + "");
                    startVoiceRecognitionActivity();
                } else {
                    Util.toast("对不起,您的手机不支持语音识别程序！");
                }
            }
        });
    }

    /**
     * The recognizer answers in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE, where its
     * first match replaces the text in the input box.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "米信-语音识别");
        // 开始执行我们的Intent、语音识别
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Converts dp to pixels and truncates with the int cast. For example, at a density of 2.0, 4.5
     * dp gives 9 px for one bar step and 65 dp gives 130 px for the maximum.
     */
    private void autoInit() {// 初始化音量条高度
        mMINVolume = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4.5f, this.getResources()
                        .getDisplayMetrics());
        mMAXVolume = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 65f, this.getResources()
                        .getDisplayMetrics());
    }

    /**
     * Finds the recording overlay and its parts, and hides the overlay until a press on the record
     * button shows it.
     */
    private void inItLayout() {
        mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
        mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
        mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
        mRecordTime = (TextView) findViewById(R.id.voice_record_time);
        mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
        mRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
        mRecordProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
        mRecordLayout.setVisibility(View.GONE);
    }

    private void init_layout() {
        msgText = (EditText) findViewById(R.id.chat_text);
        String testmsg = msgText.getText().toString().trim();
        chat_more_type = (RelativeLayout) findViewById(R.id.chat_more_type);
        emotions = (HorizontalScrollView) findViewById(R.id.chat_emotion_list);
        send = (ImageButton) findViewById(R.id.chat_send);

        if (testmsg == null || "".equals(testmsg)) {
        }
        voice_voi = (ImageButton) findViewById(R.id.voice_voi);
        rl_recording = (Button) findViewById(R.id.chat_recording);
    }

    /**
     * Toggles between typing mode and hold-to-record mode. The current mode is read from the
     * visibility of the text box.
     */
    private void voiceChange() {
        // The more-button listener also uses imm without fetching it again, so it relies on this
        // assignment having run during onCreate.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        voice_voi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering voice mode hides the input box, the send button, the more panel and the
                // emoji strip. The record button takes their place, and the soft keyboard is
                // closed.
                if (msgText.getVisibility() == View.VISIBLE) {
                    msgText.setVisibility(View.GONE);
                    send.setVisibility(View.GONE);
                    chat_more_type.setVisibility(View.GONE);
                    emotions.setVisibility(View.GONE);
                    rl_recording.setVisibility(View.VISIBLE);
                    voice_voi.setBackgroundResource(R.drawable.keyboard);
                    // 隐藏输入键盘
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                } else {
                    rl_recording.setVisibility(View.GONE);
                    // The send button comes back only if the box still holds text, following the
                    // same rule as textWatcher.
                    if (msgText.getText().length() > 0) {
                        send.setVisibility(View.VISIBLE);
                    }
                    msgText.setVisibility(View.VISIBLE);
                    msgText.requestFocus();
                    mRecordLayout.setVisibility(View.GONE);
                    voice_voi.setBackgroundResource(R.drawable.ic_chat_audio);
                }
            }
        });
    }

    /**
     * A tap on the input box closes the more and emoji panels and makes sure the soft keyboard is
     * up. The text watcher added at the end controls the send button.
     */
    private void msgTextEvent() {
        msgText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chat_more_type.setVisibility(View.GONE);
                emotions.setVisibility(View.GONE);
                msgText.requestFocus();

                //得到InputMethodManager的实例
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //如果开启
                if (imm.isActive(msgText)) {
                    LogUtil.d("msg",
                            "键盘可见");
                } else {
                    msgText.clearFocus();
                    msgText.requestFocus();
                    LogUtil.d("msg",
                            "键盘不可见");
                    imm.showSoftInput(msgText, 0);
                }
            }
        });
        msgText.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the send button only while the input holds at least one character. For example,
     * deleting the last character, or the setText("") after a send, hides it.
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

    /**
     * Reads the room id and name from the intent, then loads and shares the first page of
     * messages.
     */
    private void init() {

        Intent i = getIntent();

        roomid = i.getStringExtra("roomid");
        roomname = i.getStringExtra("roomname");

        // Puts this activity's handler into the application-wide map under the room id, so that
        // code holding only the id can post messages here. onDestroy removes the entry.
        getApp().getHandlers().put(i.getStringExtra("roomid"), handler);
        DBManager db = new DBManager(this);
        // Asks the database for up to 25 messages of this room. The same list object is then
        // placed in the application's message map under the room id.
        listMsg = db.queryMessages(i.getStringExtra("roomid"), 25);
        db.closeDB();
        getApp().getMc().getMessages()
                .put(i.getStringExtra("roomid"), listMsg);
        msgText = (EditText) findViewById(R.id.chat_text);
        initEmotions();
    }

    /**
     * Reloads up to 25 messages from the database each time the activity comes back to the front,
     * so messages stored while it was hidden appear. The adapter gets the new list because listMsg
     * is replaced here.
     */
    @Override
    protected void onResume() {
        LogUtil.d("msg", "onresume_CharRoomActivity");
        super.onResume();
        DBManager db = new DBManager(this);
        listMsg = db.queryMessages(getIntent().getStringExtra("roomid"), 25);
        adapterChat.setListMsg(listMsg);
        adapterChat.notifyDataSetChanged();
        // Selecting the last index scrolls the view to the newest message; the database is closed
        // only after the adapter update.
        listviewChat.setSelection(adapterChat.getCount() - 1);
        db.closeDB();
    }

    /**
     * Runs on the UI thread. 1 brings an incoming message, which is saved and appended only if the
     * database has no row with that msgid for this room. 3 refreshes the title, 5 pushes member
     * photos to the adapter, and 10 appends a message without saving it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            MessageInfo m;
            switch (msg.what) {
                case 1:
                    m = (MessageInfo) msg.obj;
                    DBManager db = new DBManager(ChatRoomActivity.this);
                    if (!db.hasMessage(m.getMsgid(), roomid)) {
                        db.saveMessage(m);
                        listMsg.add(m);
                    }
                    db.closeDB();
                    // The list is refreshed and scrolled even when the message was a duplicate and
                    // nothing was added.
                    adapterChat.notifyDataSetChanged();
                    listviewChat.setSelection(adapterChat.getCount() - 1);
                    break;
                case 3:
                    updateName();
                    break;
                case 5:
                    adapterChat.setPhotosMap(photosMap);
                    adapterChat.notifyDataSetChanged();
                    break;
                case 10:
                    MessageInfo mi = (MessageInfo) msg.obj;
                    listMsg.add(mi);
                    adapterChat.notifyDataSetChanged();
                    listviewChat.setSelection(adapterChat.getCount() - 1);
                    break;
            }
        }
    };

    /**
     * Sends what is in the input box. Nothing happens without a network connection; otherwise the
     * keyboard is hidden and the message goes out.
     */
    private void setSendEvent() {
        send = (ImageButton) findViewById(R.id.chat_send);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Util.isNetWorkAvailable(ChatRoomActivity.this)) {
                    Util.toast(R.string.no_connection);
                    return;
                }
                if (msgText == null) {
                    msgText = (EditText) findViewById(R.id.chat_text);
                    LogUtil.d("chatroom",
                            "msgText null,roomid="
                                    + getIntent().getStringExtra("roomid"));
                }
                String text = msgText.getText().toString();
                // 隐藏输入键盘
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);

                String messageId = sendMessage(1, text, "");

                // Builds the local copy of the message. mtype "2" marks it as our own: the
                // location click code treats "1" as a message from another member.
                MessageInfo bean = new MessageInfo();
                bean.setMsgid(messageId);
                bean.setMtype("2");
                bean.setRoomid(getIntent().getStringExtra("roomid"));
                bean.setFid(getApp().getCid());
                bean.setFtype(getApp().getMy().getCtype());
                bean.setFnick(getApp().getMy().getUserName());
                bean.setBody(text);
                bean.setMime("text");
                bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

                // 保存到本地
                saveMessageLog(bean);
                listMsg.add(bean);

                adapterChat.notifyDataSetChanged();
                listviewChat.setSelection(adapterChat.getCount() - 1);
                // Clearing the box fires textWatcher, which hides the send button again.
                msgText.setText("");
            }
        });
    }

    /**
     * Opens and closes its own DBManager on every call, so callers need no open connection.
     */
    private void saveMessageLog(MessageInfo bean) {
        DBManager db = new DBManager(this);
        LogUtil.d("lemi-service", "save msg2");
        db.saveMessage(bean);
        LogUtil.d("savemessagelog", bean.toString());
        db.closeDB();
    }

    /**
     * Creates the adapter over listMsg and wires up the pull-to-refresh list. A tap opens or plays
     * the message, and a long press copies text.
     */
    private void setListViewEvent() {
        adapterChat = new ChatListAdapter(this, listMsg);
        adapterChat.setPhotosMap(photosMap);

        listviewChat = (XListView) findViewById(R.id.chat_list_view);
        listviewChat.setPullLoadEnable(true);
        listviewChat.setXListViewListener(this);
        mHandler = new Handler();

        // With ALWAYS_SCROLL the list jumps to the bottom whenever the adapter reports a change,
        // in addition to the explicit setSelection calls.
        listviewChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listviewChat.setAdapter(adapterChat);
        listviewChat.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Turns the raw row position into a list index. When the row id is lower than the
                // position, one is subtracted: pos 3 with id 2 gives index 2, while pos 3 with id
                // 3 stays 3.
                int position;
                if (pos > id) {
                    position = pos - 1;
                } else {
                    position = pos;
                }
                MessageInfo msg = adapterChat.getListMsg().get(
                        position);
                LogUtil.d("chatlist itemclick", msg.toString());
                // Any playing voice clip is stopped before the tap is handled, even when the
                // tapped item is not audio.
                stopPlayer();
                if ("audio".equalsIgnoreCase(msg.getMime())) {
                    // For audio, ex1 holds the file path or url and the tapped row view supplies
                    // the bubble whose animation plays.
                    v_audio = view;
                    playAudio(msg.getEx1(), v_audio);

                } else if ("video".equalsIgnoreCase(msg.getMime())) {

                    Intent i = new Intent(ChatRoomActivity.this,
                            VideoViewerActivity.class);
                    i.putExtra("url", msg.getEx1());
                    startActivity(i);
                } else if ("picture".equalsIgnoreCase(msg.getMime())) {
                    Intent intent = new Intent(ChatRoomActivity.this,
                            PictureViewerActivity.class);
                    intent.putExtra("url", msg.getEx1());
                    startActivity(intent);
                } else if ("location".equalsIgnoreCase(msg.getMime())) {
                    Intent i = new Intent(ChatRoomActivity.this,
                            LocationViewerActivity.class);
                    i.putExtra("latitude", msg.getEx1());
                    i.putExtra("longitude", msg.getEx2());
                    // The viewer title names the sender, using formatName on the nickname, when
                    // mtype is "1", and says it is our own location otherwise.
                    i.putExtra(
                            "owner",
                            ("1".equals(msg.getMtype())) ? (formatName(msg
                                            .getFnick()) + "分享的位置") : "我分享的位置");
                    startActivity(i);
                }
            }
        });
        adapterChat.notifyDataSetChanged();
        listviewChat.setSelection(adapterChat.getCount() - 1);

        listviewChat
                .setOnItemLongClickListener(new OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, int position, long arg3) {
                        // Here the index is found by subtracting the header count, unlike the tap
                        // handler.
                        MessageInfo msg = listMsg.get(position
                                - listviewChat.getHeaderViewsCount());
                        // Only text messages are copied. Returning true consumes the long press,
                        // so no tap is delivered after it.
                        if ("text".equals(msg.getMime())) {
                            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            c.setText(msg.getBody());
                            Toast.makeText(ChatRoomActivity.this, "内容已复制",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
    }

    /**
     * Leaves the layout's default title in place when the room name from the intent is blank.
     */
    private void updateName() {
        TextView nametext = (TextView) findViewById(R.id.chat_title);
        if (!Util.isBlank(roomname)) {
            nametext.setText(roomname);
        }
    }

    /**
     * Closes the room, stops the image loader's pending loads and plays the left-to-right slide.
     */
    @Override
    protected void setBackEvent() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                ImageLoader.getInstance().stop();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
            }
        });
    }

    /**
     * Opens the group info screen with the same room id and name extras this activity was started
     * with.
     */
    private void setMemberEvent() {
        ImageView member = (ImageView) findViewById(R.id.chat_member);
        member.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatRoomActivity.this,
                        GroupInfoActivity.class);
                intent.putExtra("roomid", getIntent()
                        .getStringExtra("roomid"));
                intent.putExtra("roomname",
                        getIntent().getStringExtra("roomname"));
                startActivity(intent);
            }
        });
    }

    /**
     * Toggles the attachment panel. Closing it also hides the emoji strip. Opening it closes the
     * keyboard and the recording overlay, and the button background changes to show the state.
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
                    // 隐藏输入键盘
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                    more.setBackgroundResource(R.drawable.navbutton);
                    mRecordLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Toggles the emoji strip. Opening it forces typing mode back on: the input is shown, the
     * record button hidden, the voice toggle icon reset and the send button set by whether there
     * is text.
     */
    private void setFaceEvent() {
        ImageButton face = (ImageButton) findViewById(R.id.chat_face);
        face.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HorizontalScrollView emotions = (HorizontalScrollView) findViewById(R.id.chat_emotion_list);

                if (emotions.getVisibility() == View.VISIBLE) {
                    emotions.setVisibility(View.GONE);
                } else {
                    emotions.setVisibility(View.VISIBLE);
                    if (msgText.getText().length() > 0) {
                        send.setVisibility(View.VISIBLE);
                    } else {
                        send.setVisibility(View.GONE);
                    }
                    voice_voi.setBackgroundResource(R.drawable.ic_chat_audio);
                    msgText.setVisibility(View.VISIBLE);
                    rl_recording.setVisibility(View.GONE);
                    msgText.requestFocus();
                }
            }
        });
    }

    /**
     * Offers the album or the camera for a picture. Both lead to sendPicture through
     * onActivityResult.
     */
    private void setPictureEvent() {
        ImageButton picture = (ImageButton) findViewById(R.id.chat_picture);
        picture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ChatRoomActivity.this)
                        .setTitle("请选择")
                        .setSingleChoiceItems(new String[]{"从相片中导入", "现在拍照"},
                                0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // The name goes down to milliseconds, so each tap gets a
                                        // fresh file. The camera writes its full image to this
                                        // path.
                                        pictureFile = new File(Util
                                                .getPictureDir()
                                                + Util.getNowStr("yyyyMMddHHmmssSSS")
                                                + ".jpg");
                                        switch (which) {
                                            case 0:
                                                dialog.dismiss();
                                                // The album result arrives as PHOTOZOOM with the
                                                // picked content uri in the result intent's data.
                                                Intent openAlbumIntent = new Intent(
                                                        Intent.ACTION_GET_CONTENT);
                                                openAlbumIntent
                                                        .setDataAndType(
                                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                "image/*");
                                                startActivityForResult(
                                                        openAlbumIntent, PHOTOZOOM);
                                                break;
                                            default:
                                                // EXTRA_OUTPUT makes the camera save to pictureFile.
                                                // The camera may then return no intent, which
                                                // onActivityResult allows for by checking PHOTOHRAPH
                                                // first.
                                                Intent intent = new Intent(
                                                        "android.media.action.IMAGE_CAPTURE");
                                                // 指定调用相机拍照后照片的储存路径
                                                intent.putExtra(
                                                        MediaStore.EXTRA_OUTPUT,
                                                        Uri.fromFile(pictureFile));
                                                startActivityForResult(intent,
                                                        PHOTOHRAPH);
                                                dialog.dismiss();
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * Lets the user pick an existing video or record one. Both come back under VIDEORESOULT, and
     * the file path is resolved from the returned uri.
     */
    private void setVideoEvent() {
        ImageButton video = (ImageButton) findViewById(R.id.chat_video);
        video.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ChatRoomActivity.this)
                        .setTitle("请选择")
                        .setSingleChoiceItems(new String[]{"选择视频", "录制视频"},
                                0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        switch (which) {
                                            case 0:
                                                dialog.dismiss();
                                                Intent intent = new Intent(
                                                        Intent.ACTION_GET_CONTENT);
                                                intent.setType("video/*");
                                                // Wrapping the request in a chooser lets the user
                                                // pick which app supplies the video.
                                                Intent wrapperIntent = Intent
                                                        .createChooser(intent,
                                                                null);
                                                startActivityForResult(
                                                        wrapperIntent,
                                                        VIDEORESOULT);

                                                break;
                                            default:
                                                Intent intent1 = new Intent(
                                                        MediaStore.ACTION_VIDEO_CAPTURE);
                                                // 限制时长
                                                intent1.putExtra(
                                                        MediaStore.EXTRA_DURATION_LIMIT,
                                                        30 * 1000);
                                                startActivityForResult(intent1,
                                                        VIDEORESOULT);
                                                dialog.dismiss();
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * The location screen returns its coordinates as "lat" and "long" string extras, which
     * onActivityResult reads under LOCATERESOULT.
     */
    private void setLocationEvent() {
        ImageButton location = (ImageButton) findViewById(R.id.chat_location);
        location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatRoomActivity.this,
                        LocationShareActivity.class);
                startActivityForResult(intent, LOCATERESOULT);
            }
        });
    }

    /**
     * Press and hold to record. ACTION_DOWN starts the recorder, the lights and a timer thread,
     * and ACTION_UP stops and sends through doStopAudioEvent.
     */
    private void setRecordEvent() {
        rl_recording = (Button) findViewById(R.id.chat_recording); // 初始化录音按钮
        rl_recording.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a network nothing is recorded, and the toast appears for each touch
                // event delivered.
                if (!Util.isNetWorkAvailable(ChatRoomActivity.this)) {
                    Util.toast(R.string.no_connection);
                    return false;

                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRecordLayout.setVisibility(View.VISIBLE);
                        // A second ACTION_DOWN while recording is ignored, so only one recorder
                        // and one timer thread exist at a time.
                        if (mRecord_State != RECORD_ING) {// 判断是否已经开始录音
                            startRecordLightAnimation();
                            mRecord_State = RECORD_ING;

                            startRecordAudio();

                            // The timer thread ticks every 200 ms and adds 0.2 s to mRecord_Time.
                            // After each tick it samples the amplitude and posts message 1 so the
                            // UI thread redraws the time and the bar.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecord_Time = 0;
                                    while (mRecord_State == RECORD_ING) {
                                        // Once 55 s are counted, the loop posts a stop request
                                        // (message 0) on every pass until doStopAudioEvent on the
                                        // UI thread leaves RECORD_ING, which ends the loop.
                                        if (mRecord_Time >= (MAX_TIME - 5)) {
                                            mRecordHandler.sendEmptyMessage(0);
                                            continue;
                                        }
                                        try {
                                            Thread.sleep(200);
                                            mRecord_Time += 0.2;
                                            if (mRecord_State == RECORD_ING) {
                                                mRecord_Volume = getAmplitude();// 获取音量
                                                mRecordHandler
                                                        .sendEmptyMessage(1);
                                            }
                                        } catch (InterruptedException e) {
                                            LogUtil.d("mx", e);
                                        }
                                    }
                                }
                            });
                            thread.start();
                        }
                        break;
                    // Lifting the finger stops the recording; doStopAudioEvent decides whether it
                    // is long enough to send.
                    case MotionEvent.ACTION_UP:
                        doStopAudioEvent();
                        break;
                }
                // Returning false leaves the event to the button's own handling as well.
                return false;
            }
        });
    }

    /**
     * On the UI thread, 0 stops the recording when the time limit is hit. 1 redraws the progress
     * bar, the whole-second label and the volume bar.
     */
    Handler mRecordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    doStopAudioEvent();
                    break;
                case 1:
                    mRecordProgressBar.setProgress((int) mRecord_Time);
                    // Seconds are truncated for display: for example, 12.6 s counted shows as 12″.
                    mRecordTime.setText((int) mRecord_Time + "″");
                    final ViewGroup.LayoutParams params = mRecordVolume
                            .getLayoutParams();
                    // Amplitude picks a step height as a multiple of mMINVolume. For example, 1000
                    // falls in 800–1600 and gives 4 steps, and anything above 28000 gives
                    // mMAXVolume. A value exactly on a boundary, such as 200.0 or 400.0, matches
                    // no branch and keeps the previous height.
                    if (mRecord_Volume < 200.0) {
                        params.height = mMINVolume;
                    } else if (mRecord_Volume > 200.0
                            && mRecord_Volume < 400) {
                        params.height = mMINVolume * 2;
                    } else if (mRecord_Volume > 400.0
                            && mRecord_Volume < 800) {
                        params.height = mMINVolume * 3;
                    } else if (mRecord_Volume > 800.0
                            && mRecord_Volume < 1600) {
                        params.height = mMINVolume * 4;
                    } else if (mRecord_Volume > 1600.0
                            && mRecord_Volume < 3200) {
                        params.height = mMINVolume * 5;
                    } else if (mRecord_Volume > 3200.0
                            && mRecord_Volume < 5000) {
                        params.height = mMINVolume * 6;
                    } else if (mRecord_Volume > 5000.0
                            && mRecord_Volume < 7000) {
                        params.height = mMINVolume * 7;
                    } else if (mRecord_Volume > 7000.0
                            && mRecord_Volume < 10000.0) {
                        params.height = mMINVolume * 8;
                    } else if (mRecord_Volume > 10000.0
                            && mRecord_Volume < 14000.0) {
                        params.height = mMINVolume * 9;
                    } else if (mRecord_Volume > 14000.0
                            && mRecord_Volume < 17000.0) {
                        params.height = mMINVolume * 10;
                    } else if (mRecord_Volume > 17000.0
                            && mRecord_Volume < 20000.0) {
                        params.height = mMINVolume * 11;
                    } else if (mRecord_Volume > 20000.0
                            && mRecord_Volume < 24000.0) {
                        params.height = mMINVolume * 12;
                    } else if (mRecord_Volume > 24000.0
                            && mRecord_Volume < 28000.0) {
                        params.height = mMINVolume * 13;
                    } else if (mRecord_Volume > 28000.0) {
                        params.height = mMAXVolume;
                    }
                    mRecordVolume.setLayoutParams(params);
                    break;
            }
        }
    };

    /**
     * Acts only while recording, so the repeated max-time messages and the later finger lift run
     * it once. Setting RECORD_ED before stopping ends the timer loop.
     */
    private void doStopAudioEvent() {
        if (mRecord_State == RECORD_ING) {
            stopRecordLightAnimation();
            mRecord_State = RECORD_ED;

            stopRecordAudio();

            mRecord_Volume = 0;
            // Counted time decides the discard. For example, 1.8 s gives a toast and resets the
            // state, label, progress and volume bar, and nothing is sent.
            if (mRecord_Time <= MIN_TIME) {
                Toast.makeText(ChatRoomActivity.this, "录音时间过短", Toast.LENGTH_SHORT)
                        .show();
                mRecord_State = RECORD_NO;
                mRecord_Time = 0;
                mRecordTime.setText("0″");
                mRecordProgressBar.setProgress((int) mRecord_Time);
                final ViewGroup.LayoutParams params = mRecordVolume
                        .getLayoutParams();
                params.height = 0;
                mRecordVolume.setLayoutParams(params);
            } else {
                // The sent duration comes from wall-clock stamps, not from the tick counter. For
                // example, a start of 1000 and an end of 8500 give "7500", in milliseconds, stored
                // in ex2.
                long duration = endAudioRecord - startAudioRecord;

                // A zero start stamp, left by a failed recorder setup, or a non-positive span
                // means nothing is shown or uploaded.
                if (duration > 0 && startAudioRecord > 0 && startAudioRecord > 0) {
                    // 显示该消息到屏幕上
                    MessageInfo bean = new MessageInfo();
                    bean.setMsgid("" + System.currentTimeMillis());
                    bean.setMtype("2");
                    bean.setRoomid(getIntent().getStringExtra("roomid"));
                    bean.setFid(getApp().getCid());
                    bean.setFtype(getApp().getMy().getCtype());
                    bean.setFnick(getApp().getMy().getUserName());
                    bean.setBody("");
                    bean.setMime("audio");
                    bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    bean.setEx1(voiceFile.getAbsolutePath());
                    bean.setEx2(String.valueOf(duration));

                    listMsg.add(bean);

                    adapterChat.notifyDataSetChanged();
                    listviewChat.setSelection(adapterChat.getCount() - 1);
                    showProgress(true);
                    // 上传文件
                    new UploadFileTask(voiceFile.getAbsolutePath(),
                            4, String
                            .valueOf(duration), bean).execute();
                    // The stamps are cleared so that a stale pair cannot be reused by the next
                    // recording.
                    startAudioRecord = 0;
                    endAudioRecord = 0;
                }
                mRecordLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the three pulsing lights one second apart. Each delayed message checks the state when
     * it arrives, so a release within two seconds keeps the later lights hidden.
     */
    private void startRecordLightAnimation() {
        mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
        mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
        mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
    }

    /**
     * Message 3 hides every light that was started. The delayed start messages are not removed,
     * but they do nothing once the state has left RECORD_ING.
     */
    private void stopRecordLightAnimation() {
        mRecordLightHandler.sendEmptyMessage(3);
    }

    Handler mRecordLightHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mRecord_State == RECORD_ING) {
                        mRecordLight_1.setVisibility(View.VISIBLE);
                        mRecordLight_1_Animation = AnimationUtils.loadAnimation(
                                ChatRoomActivity.this, R.anim.voice_anim);
                        mRecordLight_1.setAnimation(mRecordLight_1_Animation);
                        mRecordLight_1_Animation.startNow();
                    }
                    break;
                case 1:
                    if (mRecord_State == RECORD_ING) {
                        mRecordLight_2.setVisibility(View.VISIBLE);
                        mRecordLight_2_Animation = AnimationUtils.loadAnimation(
                                ChatRoomActivity.this, R.anim.voice_anim);
                        mRecordLight_2.setAnimation(mRecordLight_2_Animation);
                        mRecordLight_2_Animation.startNow();
                    }
                    break;
                case 2:
                    if (mRecord_State == RECORD_ING) {
                        mRecordLight_3.setVisibility(View.VISIBLE);
                        mRecordLight_3_Animation = AnimationUtils.loadAnimation(
                                ChatRoomActivity.this, R.anim.voice_anim);
                        mRecordLight_3.setAnimation(mRecordLight_3_Animation);
                        mRecordLight_3_Animation.startNow();
                    }
                    break;
                case 3:
                    // Each animation is created only when its light starts, so a null check skips
                    // lights that never appeared.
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
        }
    };

    /**
     * Returns 0 when there is no recorder, for example after a failed setup or after
     * stopRecordAudio, which puts the volume bar at its lowest step.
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
     * Releases and nulls the player so the next playAudio builds a fresh one, and stops the bubble
     * animation.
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
     * Plays one voice clip and animates the tapped bubble. The tap handler calls stopPlayer first,
     * so `player` is null here and a new MediaPlayer is created each time. A null url does
     * nothing.
     */
    private void playAudio(String url, View bgView) {
        LogUtil.d("chatroom playaudio", url);
        if (url != null) {
            if (inAnim != null) {
                inAnim.stop();
            }
            // The bubble image's background is cast to AnimationDrawable, so the row layout must
            // give chat_audio an animation-list background.
            anim = (ImageView) bgView.findViewById(R.id.chat_audio);
            inAnim = (AnimationDrawable) anim.getBackground();
            inAnim.start();
            if (player != null && player.isPlaying()) {
                stopPlayer();
            } else {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.reset();
                try {
                    // 设置播放的音频源
                    player.setDataSource(url);

                    // 异步准备,在准备完毕之前,无法使用start方法开始播放
                    player.prepareAsync();

                    // 设置监听，如果播放完毕，则销毁播放对象
                    player.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            LogUtil.d("playaudio", "starting....");
                            arg0.start();
                            LogUtil.d("playaudio", "started");
                        }
                    });
                    player.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When playback ends, the player is released and the bubble animation
                            // stops.
                            stopPlayer();
                        }
                    });
                } catch (Exception ex) {
                    LogUtil.d("playaudio failed in chatroom", ex);
                }
            }
        }
    }

    private void startRecordAudio() {
        // The start stamp is taken before the recorder is set up. If setup throws, the recorder
        // is released, the stamp cleared and the state set back to RECORD_NO, so nothing is sent.
        startAudioRecord = System.currentTimeMillis();
        try {
            // The file name goes down to seconds, so two recordings started within the same second
            // would get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINESE);
            String strDate = sdf.format(new Date());
            voiceFile = new File(Util.getAudioDir(), strDate + ".3gp");

            recorder = new MediaRecorder();
            // 设置音频录入源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录制音频的输出格式
            recorder.setOutputFormat(1);
            // 设置音频的编码格式
            recorder.setAudioEncoder(3);
            // 设置录音文件输出路径
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            // Caps the recorder at 60 000 ms, the same 60 s as MAX_TIME. The timer thread asks for
            // a stop at 55 s first.
            recorder.setMaxDuration(60 * 1000);
            recorder.prepare();
            // 开始录音
            recorder.start();
        } catch (Exception e) {
            LogUtil.d("mx", e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            startAudioRecord = 0;
            mRecord_State = RECORD_NO;
            stopRecordLightAnimation();
            mRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The end stamp is taken before the recorder stops, so the duration covers the full hold.
     * stop() can throw, for example when too little audio was captured, and the recorder is
     * released and nulled in both paths.
     */
    private void stopRecordAudio() {
        endAudioRecord = System.currentTimeMillis();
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

    /**
     * Uploads one media file off the UI thread, then sends the message with the returned url,
     * gives the shown bean the returned message id, saves it and refreshes the list.
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {
        private String url;
        private String path;
        private int type;
        /**
         * The extra value passed on to sendMessage: the duration in milliseconds for audio, and
         * empty for pictures and videos.
         */
        private String more;
        private MessageInfo bean;

        public UploadFileTask(String path, int type, String more,
                              MessageInfo bean) {
            this.path = path;
            this.type = type;
            this.more = more;
            this.bean = bean;
        }

        @Override
        protected String doInBackground(String... strs) {
            // A blank path skips the upload entirely.
            if (Util.isBlank(path)) {
                LogUtil.d("lemi", "path null");
                return "";
            }
            // The current child's tid goes with the upload; "0" is used when no child is set.
            ChildBean temp = getApp().getCurChild();
            String tid = "0";
            if (temp != null) {
                tid = temp.getTid();
            }
            url = Util.uploadFile(path, "m", getApp().getCid(), tid);
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once the upload returns. The type code (3 picture, 4 audio, 5
            // video) and the uploaded url are passed on.
            String msgid = sendMessage(type, url, more);
            bean.setMsgid(msgid);

            // 保存到本地
            saveMessageLog(bean);

            // The caller has already appended the bean. If listMsg was replaced by onResume or
            // onRefresh during the upload, the bean may be missing, and it is added again here.
            if (!listMsg.contains(bean)) {
                listMsg.add(bean);
            }

            Message msg = mListViewHandler.obtainMessage();
            msg.what = 0;
            msg.obj = null;
            msg.sendToTarget();
        }
    }

    /**
     * Message 0 ends an upload: it hides the progress indicator, refreshes the list and scrolls to
     * the newest entry.
     */
    Handler mListViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showProgress(false);
                    LogUtil.d("mListViewHandler", "refresh:"
                            + listMsg.size());
                    adapterChat.notifyDataSetChanged();
                    listviewChat.setSelection(adapterChat.getCount() - 1);
                    break;
            }
        }
    };

    /**
     * Finishes with the same left-to-right slide as the back arrow.
     */
    @Override
    public void onBackPressed() {// 监听返回键
        finish();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    /**
     * Removes this room's handler from the application map so that nothing is posted to a
     * destroyed activity, and removes any "location" entry as well.
     */
    @Override
    protected void onDestroy() {
        if (getApp().getHandlers().containsKey(
                getIntent().getStringExtra("roomid"))) {
            getApp().getHandlers().remove(
                    getIntent().getStringExtra("roomid"));
        }
        getApp().getHandlers().remove("location");

        super.onDestroy();
    }

    /**
     * Makes a display name from a nickname. Null becomes "". With a "/", the text after the first
     * slash is kept and cut to 12 characters, so "a/abcdefghijklmno" gives "abcdefghijkl". A name
     * without a slash is returned as it is.
     */
    private String formatName(String name) {
        String nickname;
        if (name == null) {
            name = "";
        } else if (name.contains("/")) {
            nickname = name.substring(name.indexOf("/") + 1);
            if (nickname.length() > 12) {
                name = nickname.substring(0, 12);
            } else {
                name = nickname;
            }
        }
        return name;
    }

    /**
     * Builds the emoji grid from drawables named face00 to face89, found by reflection. A missing
     * name is logged and skipped, so the grid items and resEmotions stay aligned index for index.
     */
    public void initEmotions() {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        resEmotions = new ArrayList<String>();
        for (int i = 0; i <= 89; i++) {
            HashMap<String, Object> emotions = new HashMap<String, Object>();

            // The two-digit pattern pads the index: 7 becomes "face07".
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
        // 取得emotions对象
        GridView emotionsView = (GridView) findViewById(R.id.chat_emotion_view);
        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
                R.layout.emotion_item, new String[]{"item"},
                new int[]{R.id.emotion_item});
        // 添加并显示
        emotionsView.setAdapter(saImageItems);
        emotionsView.setVisibility(View.VISIBLE);
        saImageItems.notifyDataSetChanged();
        // 点击表情插入到输入框光标处
        emotionsView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // A tap inserts ":-" plus the drawable name, turned into an image span by
                // Util.txt2Img, at the cursor. For example, cell 7 inserts ":-face07".
                String efile = resEmotions.get(position);
                SpannableString span = Util.txt2Img(ChatRoomActivity.this,
                        ":-" + efile);
                int cursor = msgText.getSelectionStart();
                msgText.getText().insert(cursor, span);

            }
        });

    }

    /**
     * Compresses the chosen image to a new "C"-prefixed file no larger than the screen, shows it
     * as our own picture message, then uploads that file as type 3.
     */
    private void sendPicture(Uri uri) {
        showProgress(true);
        File pictureFileForUpdate = new File(Util.getPictureDir() + "C"
                + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg");
        CompressOptions options = new CompressOptions();
        options.uri = uri;
        options.destFile = pictureFileForUpdate;
        options.maxWidth = this.getWindowManager().getDefaultDisplay()
                .getWidth();
        options.maxHeight = this.getWindowManager().getDefaultDisplay()
                .getHeight();

        ImageCompress compress = new ImageCompress();
        compress.compressFromUri(this, options);
        LogUtil.d("dd", "compress:" + pictureFileForUpdate.getAbsolutePath());
        // 显示该消息到屏幕上
        MessageInfo bean = new MessageInfo();
        bean.setMsgid("" + System.currentTimeMillis());
        bean.setMtype("2");
        bean.setRoomid(getIntent().getStringExtra("roomid"));
        bean.setFid(getApp().getCid());
        bean.setFtype(getApp().getMy().getCtype());
        bean.setFnick(getApp().getMy().getUserName());
        bean.setBody("");
        bean.setMime("picture");
        bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        bean.setEx1(pictureFileForUpdate.getAbsolutePath());
        // ex1 points to the compressed local file so the bubble can show the image before the
        // upload finishes.
        bean.setEx2("1");

        listMsg.add(bean);

        adapterChat.notifyDataSetChanged();
        listviewChat.setSelection(adapterChat.getCount() - 1);

        showToast(this, "发送图片...");
        new UploadFileTask(pictureFileForUpdate.getAbsolutePath(),
                3, "", bean).execute();
    }

    // 选择图片后数据处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri photoFile = null;
        if (resultCode == NONE)
            return;
        // The camera case comes first because, with EXTRA_OUTPUT set, the camera may return no
        // intent. The picture is read from pictureFile instead.
        if (requestCode == PHOTOHRAPH) {// 拍照
            photoFile = Uri.fromFile(pictureFile);
            sendPicture(photoFile);
        } else if (intent != null) {
            if (requestCode == PHOTOZOOM) {
                photoFile = intent.getData();
            }

            // Inside this block only PHOTOZOOM sets photoFile, so only album picks reach
            // sendPicture here.
            if (photoFile != null) {
                sendPicture(photoFile);
            }

            if (requestCode == VIDEORESOULT) {// 读取相册视频
                Uri videoUri = intent.getData();
                // Resolves the video's file path from the content uri through the media DATA
                // column. A null cursor gives a toast, and a row without that column sends
                // nothing.
                Cursor cursor = managedQuery(videoUri, null, null, null, null);
                if (cursor == null) {
                    Util.toast("视频格式错误，无法发送");
                } else if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA) >= 0) {
                    String recordedVideoFilePath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.DATA));

                    // 显示该消息到屏幕上
                    MessageInfo bean = new MessageInfo();
                    bean.setMsgid("" + System.currentTimeMillis());
                    bean.setMtype("2");
                    bean.setRoomid(getIntent().getStringExtra("roomid"));
                    bean.setFid(getApp().getCid());
                    bean.setFtype(getApp().getMy().getCtype());
                    bean.setFnick(getApp().getMy().getUserName());
                    bean.setBody("");
                    bean.setMime("video");
                    bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    bean.setEx1(recordedVideoFilePath);

                    listMsg.add(bean);

                    adapterChat.notifyDataSetChanged();
                    listviewChat.setSelection(adapterChat.getCount() - 1);
                    showProgress(true);
                    showToast(this, "发送视频...");
                    // The video file is uploaded as it is, with no compression, as type 5.
                    new UploadFileTask(recordedVideoFilePath,
                            5, "", bean).execute();
                }
            }
            // The recognizer returns candidates best first; the first one replaces, not extends,
            // the text in the box.
            if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
                    && resultCode == RESULT_OK) {

                // 取得语音的字符
                ArrayList<String> matches = intent
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                msgText.setText(matches.get(0));
            }

            // A location needs no upload: the coordinates are sent directly as type 6, stored in
            // ex1 and ex2, and saved at once like a text message.
            if (requestCode == LOCATERESOULT) {
                String lat = intent.getStringExtra("lat");
                String lon = intent.getStringExtra("long");
                String messageId = sendMessage(6, lat, lon);

                MessageInfo bean = new MessageInfo();
                bean.setMsgid(messageId);
                bean.setMtype("2");
                bean.setRoomid(getIntent().getStringExtra("roomid"));
                bean.setFid(getApp().getCid());
                bean.setFtype(getApp().getMy().getCtype());
                bean.setFnick(getApp().getMy().getUserName());
                bean.setBody("");
                bean.setMime("location");
                bean.setMtime(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                bean.setEx1(lat);
                bean.setEx2(lon);

                // 保存到本地
                saveMessageLog(bean);
                listMsg.add(bean);

                adapterChat.notifyDataSetChanged();
                listviewChat.setSelection(adapterChat.getCount() - 1);
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //裁剪
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 430);
        intent.putExtra("noFaceDetection", true);// 去除人脸识别
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    private String sendMessage(int type, String param1, String param2) {
        return null;
    }

    @Override
    public LemiApp getApp() {
        return (LemiApp) this.getApplication();
    }

    // 判断是否退出
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            ImageLoader.getInstance().clearMemoryCache();
        } else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    // 向服务器提交获取成员列表请求
    private void refreshMembers() {

        JsonRequest jRequest = new JsonRequest();
        jRequest.put("cmd", "32");
        jRequest.put("action", "1");
        jRequest.put("tid", "0");// tid
        jRequest.put("cid", getIntent().getStringExtra("roomid"));

        try {
            String content = sendRequestToServer(this, jRequest);
            if (content != null) {
                // The reply is cached only when "body" occurs after its first character. It is
                // parsed whether cached or not.
                if (content.indexOf("body") > 0) {
                    LogUtil.d("refreshMembers", "refreshMembers() " + content);
                    saveToData(TAG + getIntent().getStringExtra("roomid")
                            + getApp().getCid(), content);

                }
                showData(content);
            }
        } catch (Exception e) {
            LogUtil.d("cr", e);
        }
    }

    /**
     * Parses a member list reply into photosMap. Replies shorter than 10 characters or without
     * "body" are ignored.
     */
    @Override
    protected void showData(String content) {
        LogUtil.d("showData", "show Data()," + content);
        try {
            if (content == null || content.length() < 10
                    || content.indexOf("body") < 0) {
                LogUtil.d("showData", "showdata err");
                return;
            }
            JSONObject jobj = new JSONObject(content);
            JSONArray ja = jobj.getJSONArray("body");
            // Each entry needs mobile, username and ctype; a missing one throws and ends the loop,
            // keeping photos added from earlier entries. cphotourl is optional and defaults to "".
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String mobile = jo.getString("mobile");
                String userName = jo.getString("username");
                String CType = jo.getString("ctype");
                Member o = new Member(userName, mobile, CType, "online");
                String url = "";
                if (jo.has("cphotourl")) {
                    url = jo.getString("cphotourl");
                }
                o.setJid(mobile + "@" + "chatserver.example" + "/"
                        + getApp().getMy().getUserName());
                // 更新成员头像
                if (photosMap.containsKey(mobile)) {
                    photosMap.remove(mobile);
                }
                photosMap.put(mobile, url);
                LogUtil.d("show data", "show Data()," + mobile + "," + url);
            }

        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
        LogUtil.d("showData", "show Data() end");
    }

    /**
     * Posts message 3 to set the title first, fetches members, then posts message 5 so the adapter
     * redraws with the new photos. Both messages are handled on the UI thread.
     */
    private class MemberDataTask extends AsyncTask<Void, Void, Void> // 获取成员
    {

        @Override
        protected Void doInBackground(Void... params) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = null;
            msg.sendToTarget();

            refreshMembers();

            msg = handler.obtainMessage();
            msg.what = 5;
            msg.obj = null;
            msg.sendToTarget();

            return null;

        }
    }

    /**
     * 停止刷新Xlistview
     */
    private void onLoad() {
        // Ends both the refresh and the load-more spinners and updates the refresh-time label.
        listviewChat.stopRefresh();
        listviewChat.stopLoadMore();
        listviewChat.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Pulling down loads 25 more older messages. The current count is taken first, and the
     * database is asked for that many plus 25.
     */
    @Override
    public void onRefresh() {
        final Intent i = getIntent();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // For example, with 25 shown, the query asks for 50. If 50 come back, selection
                // moves to index 25 so the rows the user was looking at stay in place.
                int currRows = listMsg.size();
                DBManager db = new DBManager(ChatRoomActivity.this);
                // 从数据库刷新一次
                listMsg = db.queryMessages(i.getStringExtra("roomid"),
                        currRows + 25);
                db.closeDB();
                getApp().getMc().getMessages()
                        .put(i.getStringExtra("roomid"), listMsg);
                // A new adapter is built because listMsg is now a different list; it must get
                // photosMap again to keep the avatars.
                adapterChat = new ChatListAdapter(ChatRoomActivity.this,
                        listMsg);

                adapterChat.setPhotosMap(photosMap);

                listviewChat.setAdapter(adapterChat);
                if (listMsg.size() > 0 && listMsg.size() > currRows) {
                    listviewChat.setSelection(listMsg.size() - currRows);
                }
                // Always called, so the spinner stops even when no older messages were found.
                onLoad();
            }
        });
    }

}
