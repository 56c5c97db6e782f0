/*
 * Plays one video full screen from an address passed in the intent, and closes as soon as playback
 * ends, fails or the screen goes to the background. onCreate reads the address and the video id,
 * takes a full wake lock and posts a start message to the main-thread handler, which opens the
 * stream. The prepared callback then uploads a play record carrying the id. Completion, error and
 * onPause all post the same finish message, and onDestroy stops playback and releases the wake
 * lock.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/***
 * 视频的全屏播放页面
 */
public class PlayVideoFullScreenActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes for myhandler; 4098 is 0x1002, so the two codes differ and never collide.
	 */
	private static final int START_PLAY_VIDEO = 4098;
	private static final int FINISH_ACTIVITY_STOP_PLAY_VIEDEO = 0x1003;
	private final String TAG = "PlayVideoFullScreenActivity";

	private VideoView screen_videoview;

	/**
	 * Acquired in onCreate and released once in onDestroy, so the screen stays on for the whole
	 * time the activity lives.
	 */
	PowerManager.WakeLock wakeLock;
	private String videoUrl = "";  //全屏播放视屏路径
	private String currentId = "";  //当前播放视屏的id

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Either extra is null if the caller left it out; a null address makes startPlayVideo
		// finish, while a null id is sent in the play record unchanged.
		videoUrl = getIntent().getStringExtra("videoUrl");    //全屏播放
        currentId = getIntent().getStringExtra("currentId");    //从列表点击的视频的id

		setContentView(R.layout.activity_home_study_space_play_video_details);

		// 应用运行时，保持屏幕高亮，不锁屏
		PowerManager pMgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen bright; it is acquired without a timeout, so only the
		// release in onDestroy ends it.
		wakeLock = pMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();
		initView();    //初始化控件
		setListenerToView();    //为控件设置监听
		// Posting the start instead of calling it means playback begins after onCreate returns,
		// when the view and its listeners are already in place.
		myhandler.sendEmptyMessage(START_PLAY_VIDEO); //开始播放
	}

	@Override
	protected void onDestroy() {  //释放资源
		super.onDestroy();
		stopPlayVideo(); //停止播放并释放资源
		if (wakeLock != null) {
			wakeLock.release();
            wakeLock = null;    //垃圾回收
		}
		// 移除该Activity中所有Message
		if (myhandler != null) {
			// Drops any pending start or finish message so none runs against a destroyed activity.
			myhandler.removeCallbacksAndMessages(null);
		}
        
        if (screen_videoview != null && screen_videoview.isPlaying()) {
        	screen_videoview.stopPlayback();
            screen_videoview = null;    //垃圾回收
        }
	}

	@Override
	public void onClick(View v) {}    //可能定义一些点击事件定义在这里

	private void initView() {
		screen_videoview = (VideoView) findViewById(R.id.screen_videoview);  //播放控件
	}
	
	
	private void setListenerToView() {    //给控件设置监听
        //VideoView 播放视屏范围的点击时间；
		screen_videoview.setOnClickListener(this);
		
		//播放完成监听
		screen_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Every exit goes through the handler's single finish case instead of calling
				// finish here.
				myhandler.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);    //发空消息
			}
		});
		//播放错误监听
		screen_videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Util.toast("视频播放异常");
                myhandler.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);    //如果播放异常就发消息停止播放
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not go on to call the completion listener.
				return true;
			}
		});
		//播放器监听
		screen_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtil.i("开始进行播放了onPrepared准备成功了");
				// Because the record is sent from onPrepared, it is uploaded only once the stream
				// has opened, not for an address that fails to load.
				addPlayRecordRequest(); //开始播放时就上传播放记录
			}
		});

	}
	 /** 开始播放视频*/  
	private void startPlayVideo() {
		// A null or empty address shows a toast and closes the screen before anything touches the
		// player.
		if(TextUtils.isEmpty(videoUrl)){
			Util.toast("视频地址为空  不能进行播放");
			finish();    //如果播放地址为空，就不进行操作了
			return;
		}
		Uri uri = Uri.parse(videoUrl);
		LogUtil.i("videoUrl=" + videoUrl);
		screen_videoview.setVideoURI(uri);  //设置播放资源位置
		// 为VideoView加载MediaController
		screen_videoview.setMediaController(new MediaController(this));

        // VideoView accepts start before preparation ends; it remembers the request and begins
        // playing once prepared.
        screen_videoview.start();     
		screen_videoview.requestFocus();
	}

     /** 停止播放视频*/  
	private void stopPlayVideo() {
		screen_videoview.stopPlayback();  //停止播放
		screen_videoview = null;    //垃圾内存回收
	}
	
	/**
	 * Built with the default constructor on the main thread, so both cases run on the UI thread.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_VIDEO:  //开始播放
				startPlayVideo();
				break;
			case FINISH_ACTIVITY_STOP_PLAY_VIEDEO:
				finish();
				break;
			}
		};
	};

	/***添加播放记录*/
	private void addPlayRecordRequest() {
		// The reply is only logged and errors are ignored, so playback never waits on or depends
		// on the upload.
		JSONObject jsonRequest = getAddPlayRecordInfo(currentId).getJsonObject();
		LogUtil.i(jsonRequest.toString());
		MyRequest.requestPost("http://www.app.example/jsonclient", jsonRequest, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i("上传播放记录=" + result.toString());
			}

			@Override
			public void onMyError(VolleyError error) {
			}
		});
	}
	private JsonRequest getAddPlayRecordInfo(String valueId) {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "83");
		jsonRequest.put("action", "3");
		// cid comes from the application object; the other fixed fields are constant for every
		// request, and id is the video id passed in.
		jsonRequest.put("cid", ((LemiApp) getApplication()).getCid());
		jsonRequest.put("tid", "0");
		jsonRequest.put("id", valueId);
		return jsonRequest;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + "PlayVideoFullScreenActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + "PlayVideoFullScreenActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Going to the background finishes the activity, so returning to the app never resumes
		// this video.
		myhandler.sendEmptyMessage(FINISH_ACTIVITY_STOP_PLAY_VIEDEO);  //如果程序切换到后台 也不进行播放了
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + "PlayVideoFullScreenActivity");
		MobclickAgent.onPause(this);
	}
}
