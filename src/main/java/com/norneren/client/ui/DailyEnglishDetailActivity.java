/*
 * Shows one daily English entry passed in through intent extras, downloads its audio into the
 * external cache, and plays it. onCreate binds the views and reads the extras. It then fills in
 * the text and image and calls download. download either finds the cached file or starts a
 * download whose outcome is posted to the handler. The play button does nothing but show a toast
 * until isLoading is true. The back button and the back key both pause playback, reset mToggle and
 * return the launching intent with result code 10.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.leme.jf.client.model.FileInfo;
import cc.leme.jf.client.ui.ImagePagerActivity;

import com.norneren.client.R;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.net.downloader.DownloadService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DailyEnglishDetailActivity extends LemiActivity
        implements View.OnClickListener {

    private final String TAG = DailyEnglishDetailActivity.class.getSimpleName();
    /**
     * Read with getIntExtra, defaulting to 0 when the extra is absent.
     */
    private int id;
    private String title;
    private String titlecn;
    private String opertime;
    private String photourl;
    private String content;
    private String contentcn;
    private String contentmix;
    private String mp3url;
    private String time;

    // 捆绑控件
    private ImageView mPlay;
    private SeekBar skbProgress;
    private ImageView mBack;
    private TextView mEnglishTitle;
    private TextView mChineseTitle;
    private TextView mOperateTime;
    private TextView mMp3Time;
    private TextView mLanguageToggle;
    private ImageView mEnglishIcon;
    private TextView mPlayTime;
    private TextView mContent;
    private DisplayImageOptions options;
    /**
     * True means the next tap on the play button starts playback. Because it is static it is
     * shared by all instances, so both exit paths set it back to true.
     */
    public static boolean mToggle = true;
    private Player player;
    private String target;
    private File file;
    /**
     * The first play has to load the file through playUrl; after that, play() resumes from where
     * the audio was paused.
     */
    private boolean mFirstPlay = true;
    /**
     * Becomes true once the audio file is on disk, and gates the play button.
     */
    private boolean isLoading = false;

    private final int WHAT_SUCC = 0;
    private final int WHAT_FAILED = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SUCC:
                    Util.toast("音频加载完成");
                    // Only success unlocks playback; after a failure isLoading stays false, and
                    // the play button keeps showing the waiting toast.
                    isLoading = true;
                    break;
                case WHAT_FAILED:
                    Util.toast("音频加载失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_daily_en_detail);
        initView();//初始化控件
        options = ImageUtil.initImageOptions(null, 0);
        if (mEnglishIcon != null)
            Util.setImageViewWight(mEnglishIcon, 1, 1.6F);
        setClickEvent();//设置监听
        //获取列表界面传过来的英语内容
        getDailyContent();
        // 设置内容
        setDailyContent();
        download();
    }

    private void initView() {
        mPlay = (ImageView) findViewById(R.id.iv_play_or_pause);
        skbProgress = (SeekBar) findViewById(R.id.seekbar);
        mBack = (ImageView) findViewById(R.id.back);
        mEnglishTitle = (TextView) findViewById(R.id.tv_detail_en_title);
        mChineseTitle = (TextView) findViewById(R.id.tv_detail_cn_title);
        mOperateTime = (TextView) findViewById(R.id.tv_detail_time);
        mMp3Time = (TextView) findViewById(R.id.tv_detail_play_time);
        mLanguageToggle = (TextView) findViewById(R.id.tv_detail_Language_toggle);
        mEnglishIcon = (ImageView) findViewById(R.id.iv_detail_icon);
        mPlayTime = (TextView) findViewById(R.id.tv_detail_play_time2);
        mContent = (TextView) findViewById(R.id.tv_detail_content);
    }

    /**
     * 将传过进来的整形毫秒数转换为具体显示格式：分钟：秒
     *
     * @param time
     * @return
     */
    private String getTime(int time) {
        // Formats milliseconds as minutes:seconds in GMT, so no zone offset shifts the value;
        // 83000 gives 01:23. There is no hours field, so 3661000 also gives 01:01.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Date date = new Date(time);
        sdf.format(date);
        return sdf.format(date);
    }

    /**
     * 设置事件的监听
     */
    private void setClickEvent() {
        mBack.setOnClickListener(this);
        mLanguageToggle.setOnClickListener(this);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // The player is built here from the play button, seek bar and time view, and it must exist
        // before any click or seek handler uses it.
        player = new Player(this, mPlay, skbProgress, mMp3Time);
        mPlay.setOnClickListener(this);
        mEnglishIcon.setOnClickListener(this);
    }

    /**
     * 设置信息
     */
    private void setDailyContent() {
        mEnglishTitle.setText(title);
        mChineseTitle.setText(titlecn);
        mOperateTime.setText("时间:" + Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm"));
        mPlayTime.setText(time);
        mContent.setText(content);
        ImageLoader.getInstance().clearMemoryCache();
        // The image is requested with the same sized-path suffix the list uses for its first row.
        ImageLoader.getInstance().displayImage(Util.getSmallPath(photourl, "@720w_405h_0e_100sh.jpg"), mEnglishIcon, options);
    }

    /**
     * 获取列表界面传过来的英语内容
     */
    private void getDailyContent() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        title = intent.getStringExtra("title");
        titlecn = intent.getStringExtra("titlecn");
        opertime = intent.getStringExtra("opertime");
        photourl = intent.getStringExtra("photourl");
        content = intent.getStringExtra("content");
        contentcn = intent.getStringExtra("contentcn");
        contentmix = intent.getStringExtra("contentmix");
        mp3url = intent.getStringExtra("mp3url");
        time = intent.getStringExtra("time");
    }

    /**
     * 下载mp3文件
     */
    private void download() {
        target = getExternalCacheDir().getAbsolutePath();
        // The file name is the part of the URL after the last slash; a URL ending in a slash
        // leaves it empty, so the Base64 of the URL plus .mp3 is used instead.
        String filename = mp3url.substring(mp3url.lastIndexOf('/') + 1);

        if (filename == null || "".equals(filename.trim())) {
            filename = Base64.encodeToString(mp3url.getBytes(), Base64.DEFAULT) + ".mp3";
        }
        file = new File(target, filename);
        // An already-cached file is reused without downloading and unlocks playback at once.
        if (file.exists()) {
            isLoading = true;
        } else {
            List<FileInfo> listURL = new ArrayList<>();
            FileInfo info = new FileInfo(filename, mp3url.trim());
            listURL.add(info);
            DownloadService downloadService = new DownloadService(target, listURL, new DownloadService.DownloadStateListener() {
                @Override
                public void onFinish() {
                    LogUtil.d(TAG, "DownloadService onFinish()");
                    handler.sendEmptyMessage(WHAT_SUCC);
                }

                @Override
                public void onFailed() {
                    LogUtil.d(TAG, "DownloadService onFailed()");
                    handler.sendEmptyMessage(WHAT_FAILED);
                }

                @Override
                public void onDownloadSize(int downloadSize, int fileSize) {
                }
            });
            downloadService.setContext(this);
            downloadService.startDownload(".mp3");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Playback is paused and mToggle reset before leaving, so a new detail screen
                // begins in the not-playing state.
                player.pause();
                if (!mToggle)
                    mToggle = true;
                // Returns the launching intent, which still holds the mPageNum extra that the list
                // screen reads in onActivityResult.
                setResult(10, getIntent());
                finish();
                break;
            case R.id.iv_detail_icon:
                // Only a non-empty photourl opens the full-screen image pager.
                if (photourl != null && photourl.length() > 0) {
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(photourl);
                    intent.putExtra("image_urls", arrayList);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_detail_Language_toggle:
                // The label cycles "双语" to "中文" to "英文" and back. Each tap shows the mixed,
                // Chinese or English content matching the label being replaced, so the label
                // always names the mode the next tap switches to.
                if (mLanguageToggle.getText().equals("双语")) {
                    mLanguageToggle.setText("中文");
                    mContent.setText(contentmix);
                } else if (mLanguageToggle.getText().equals("中文")) {
                    mLanguageToggle.setText("英文");
                    mContent.setText(contentcn);
                } else {
                    mLanguageToggle.setText("双语");
                    mContent.setText(content);
                }
                break;
            case R.id.iv_play_or_pause:
                // Until the audio is on disk, a tap only shows a toast and leaves the playback
                // state unchanged.
                if (!isLoading) {
                    Util.toast("音频正在加载，请稍候");
                    break;
                }
                // With mToggle true, playback starts or resumes and the pause icon is shown;
                // otherwise playback pauses and the play icon is shown.
                if (mToggle) {
                    mPlay.setImageResource(R.drawable.img_button_notification_play_pause_grey);
                    mToggle = false;
                    if (mFirstPlay) {
                        if (file != null)
                            player.playUrl(file.getAbsolutePath());
                        mFirstPlay = false;
                    } else {
                        player.play();
                    }
                } else {
                    mPlay.setImageResource(R.drawable.img_button_notification_play_play_grey);
                    mToggle = true;
                    player.pause();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key does the same as the back button and consumes the event; other keys fall
        // through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            player.pause();
            if (!mToggle)
                mToggle = true;
            setResult(10, getIntent());
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Converts the bar position into a media offset in milliseconds. For example, a 120000
            // ms duration, a max of 100 and progress 25 give 30000.
            this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens only when the finger lifts, using the last offset computed during
            // the drag.
            player.mediaPlayer.seekTo(progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
