/*
 * Plays a list of audio tracks or a single audio item streamed from URLs, with a rotating cover
 * image, a progress bar, previous/next/play controls and sharing. onCreate posts a delayed
 * START_PLAY_MP3 message to the Handler, which prepares the player asynchronously. onPrepared
 * starts playback and posts START_ANIMATION, which starts the rotation and sends a play record to
 * the server. Completion either advances through the list or, in single-item mode (non-empty
 * playtype), finishes the activity. A 1 s SET_TIME_TO_VIEW loop refreshes the progress until
 * destoryStatus is set.
 */
package com.norneren.client.home.activity;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.view.CircleImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.home.bean.StudySpaceThreeBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StudySpaceDetailsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "StudySpaceDetailsActivity";

	/**
	 * Shared with StudySpaceThreeLevelActivity through its static data field; index-based
	 * navigation reads it, so in list mode it must be non-empty.
	 */
	private List<StudySpaceThreeBean> playList;

	private ObjectAnimator animator;
	private MyAnimatorUpdateListener updateListener;

	/**
	 * True only between onPrepared and the next playMp3ByUrl call; every control and the progress
	 * refresh check it before touching the player.
	 */
	private boolean preparedStatus = false;

	private static final int START_PLAY_MP3 = 0x1001;
	private static final int SOPT_PLAY_MP3 = 0x1002;
	private static final int PAUSE_PLAY_MP3 = 0x1003;
	/**
	 * The user's intended state, read by onPrepared: only START_PLAY_MP3 makes a freshly prepared
	 * track start, so a track loaded while paused stays stopped.
	 */
	private int currentStatus = START_PLAY_MP3;

	private TextView tv_title;
	private ImageView back;
	private TextView share_audio_tv;
	private Button re_play_btn, previous_btn, play_btn,
			next_btn, play_type_btn;

	private int detailsUrlResId = 0;
	private String typeUrl = "";
	private String title = "";
	private String currentPlayUrl;
	private String currentSongName = "";
	private String currentSongId="";
	private TextView song_name_tv;
	private RelativeLayout show_imageview_rela;
	private CircleImageView show_circle_image;
	private int currentIndex = 0;
	/**
	 * Whether the UI treats playback as running; START_ANIMATION acts only while it is false, so
	 * it gates one rotation start and one play record per prepared track.
	 */
	private boolean playStatus = false;
	/**
	 * Set by onCompletion so that pressing play afterwards re-prepares the URL instead of calling
	 * start on a finished player.
	 */
	private boolean mediaPlayerPlayStatus = false;
	private String playtype = "";
	/**
	 * Set in onDestroy so that queued handler messages stop rescheduling and no longer touch the
	 * released player.
	 */
	private boolean destoryStatus = false;

	private TextView show_current_time_tv, show_count_time_tv;
	private ProgressBar music_progress;
	private ProgressBar pb_refresh;

	private static final int PLAY_COMPLETION_END = 0x1006;
	private static final int SET_TIME_TO_VIEW = 0x1005;
	private static final int START_ANIMATION = 0x1004;// 记录播放

    private static final int PLAY_RECORD_FINISH = 0x1007;

	private MediaPlayer mediaPlayer;
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_MP3:
				playMp3ByUrl(currentPlayUrl);
				Util.toast("正在进行数据加载，请稍后……");
				break;
			case PLAY_COMPLETION_END:
				playCompletionByhandler();
				break;
			case SET_TIME_TO_VIEW:
				if (!destoryStatus) {
					setTimeToViewByhandler();
					// Re-posts itself, which makes a 1 s refresh loop that runs until
					// destoryStatus stops it.
					myhandler.sendEmptyMessageDelayed(SET_TIME_TO_VIEW, 1000);
				} else {
					if (myhandler != null) {
						myhandler.removeCallbacksAndMessages(null);
					}
				}
				break;
			case START_ANIMATION:// 触发动画
				// Skipped if playStatus is already true, including when the intent passed
				// playStatus=true, so neither the rotation nor the record is triggered.
				if (!playStatus && !destoryStatus) {// 首次播放
					playStatus = true;
					// 动画播放
					changeAnimation();
					//记录播放次听数量
					addPlayRecordRequest();
				}
				break;
            case PLAY_RECORD_FINISH:
                finish();
                break;
			}
		}
	};
	/**
	 * Timestamp of the last accepted click or track completion; onClick compares against it to
	 * drop taps that come too soon.
	 */
	private long currentTime = 0;

	private void setTimeToViewByhandler() {
		// preparedStatus is tested first because isPlaying on a player that is still preparing
		// reflects no track.
		if (preparedStatus && mediaPlayer.isPlaying()) {
			int time = mediaPlayer.getCurrentPosition();
			int duraction = mediaPlayer.getDuration();
			if (duraction > 0) {
				// Scales the position to the bar's range: with max 100, time 30000 ms and duration
				// 120000 ms this gives 100*30000/120000 = 25.
				long pos = music_progress.getMax() * time / duraction;
				music_progress.setProgress((int) pos);
				show_current_time_tv.setText(Util.getMillisToMinute(time));
				show_count_time_tv.setText(Util.getMillisToMinute(duraction));
			}
		}
	}

	private void playCompletionByhandler() {
		// Updating currentTime here blocks previous, next and replay taps for one second after a
		// track ends.
		currentTime = System.currentTimeMillis();
		playStatus = false;
		// playStatus was true while playing, so this pauses the rotation; START_ANIMATION resumes
		// it once the next track is prepared.
		changeAnimation();
		// Wraps to the start: with 3 tracks, index 2 becomes 0; with one track or an unprepared
		// player the first track is replayed.
		if (preparedStatus && playList.size() > 1) {
			if (currentIndex < playList.size() - 1) {
				currentIndex++;
			} else {
				currentIndex = 0;
			}
		} else {
			currentIndex = 0;
		}
		selectPlayMusic(currentIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_study_space_details);
		// The player must exist before setDataToView posts START_PLAY_MP3, and getIntentData must
		// run before initView because initView reads playtype.
		getMediaPlayerNetMp3();
		getIntentData();
		initView();
		// Runs after initView because the animator targets show_imageview_rela.
		initAnimation();
		setListenerToView();
		setDataToView();
	}

	private void setDataToView() {
		show_circle_image.setImageResource(detailsUrlResId);
		// Loading starts after a 1 s delay, and the progress loop starts 2 s in.
		myhandler.sendEmptyMessageDelayed(START_PLAY_MP3, 1000);
		showPlayInfo();
		myhandler.sendEmptyMessageDelayed(SET_TIME_TO_VIEW, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryStatus = true;
		destoryMp3Play();
		// Clearing the pause flags first keeps the update listener from scheduling further rewinds
		// while the animator is ended.
		updateListener.play();
		animator.end();
		updateListener.isPlayed = false;
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		playList = StudySpaceThreeLevelActivity.data;
		detailsUrlResId = intent.getIntExtra("detailsUrl",
				R.drawable.home_study_space_details_circle_head);
		typeUrl = intent.getStringExtra("typeUrl");
		title = intent.getStringExtra("title");
		playStatus = intent.getBooleanExtra("playStatus", false);
		playtype = intent.getStringExtra("playtype");
		// A non-empty playtype selects single-item mode: URL, name and id come from the extras and
		// the list is not indexed.
		if (!TextUtils.isEmpty(playtype)) {
			currentPlayUrl = intent.getStringExtra("url");
			currentSongName = intent.getStringExtra("title");
			title = "播放音频";
			currentSongId=intent.getStringExtra("id");
		} else {
			currentIndex = intent.getIntExtra("index", 0);
			// Throws if index is outside playList; callers must pass a valid position.
			StudySpaceThreeBean studySpaceThreeBean = playList.get(currentIndex);
			currentPlayUrl = studySpaceThreeBean.url;
			currentSongName = studySpaceThreeBean.title;
			currentSongId=studySpaceThreeBean.id;
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		play_btn = (Button) findViewById(R.id.play_btn);
		show_imageview_rela = (RelativeLayout) findViewById(R.id.show_imageview_rela);
		show_circle_image = (CircleImageView) findViewById(R.id.show_circle_image);
		play_btn.setBackgroundResource(R.drawable.home_stop_play_icon);
		// 滚动条 上一首 下一首 播放状态
		song_name_tv = (TextView) findViewById(R.id.song_name_tv);
		previous_btn = (Button) findViewById(R.id.previous_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		re_play_btn = (Button) findViewById(R.id.re_play_btn);
		re_play_btn.setVisibility(View.GONE);

		play_type_btn = (Button) findViewById(R.id.play_type_btn);
		play_type_btn.setVisibility(View.GONE);
		music_progress = (ProgressBar) findViewById(R.id.music_progress);
		show_current_time_tv = (TextView) findViewById(R.id.show_current_time_tv);
		show_count_time_tv = (TextView) findViewById(R.id.show_count_time_tv);
		share_audio_tv = (TextView) findViewById(R.id.share_audio_tv);
		// Single-item mode has nothing to step through or share, so those controls are hidden.
		if (!TextUtils.isEmpty(playtype)) {
			next_btn.setVisibility(View.GONE);
			previous_btn.setVisibility(View.GONE);
			share_audio_tv.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams bglp = (android.widget.LinearLayout.LayoutParams) show_imageview_rela
				.getLayoutParams();
		// Makes the rotating frame a square 40 dp narrower than the screen and the cover 60 dp
		// smaller, e.g. 1080 px at density 3 gives 960 px and 780 px.
		int bgWidth = Util.screenWidth - Util.dip2px(this, 40);
		bglp.width = bgWidth;
		bglp.height = bgWidth;
		RelativeLayout.LayoutParams centerlp = (android.widget.RelativeLayout.LayoutParams) show_circle_image
				.getLayoutParams();
		int centerWidth = bgWidth - Util.dip2px(this, 60);
		centerlp.width = centerWidth;
		centerlp.height = centerWidth;
	}

	private void setListenerToView() {
		back.setOnClickListener(this);
		play_btn.setOnClickListener(this);
		previous_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		re_play_btn.setOnClickListener(this);
		share_audio_tv.setOnClickListener(this);
	}

	private void showPlayInfo() {
		song_name_tv.setText(currentSongName);
	}

	@Override
	public void onClick(View v) {
		long itemTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.share_audio_tv:
			// Share does not update currentTime, so repeated share taps are limited only by
			// earlier clicks or a completion.
			if ((itemTime - currentTime) > 1000) {
				if (preparedStatus) {
					String id=currentSongId;
					String name=currentSongName;
					String shareurl="http://app.example/share?id="+id+"&s=1&t=6";
					String content="《"+name+"》，加入乐享，让我们一起来聆听，享受美妙声音带来的知识吧~";
					onekeyShare(shareurl,content);
				} else {
					Util.toast("正在进行数据加载请稍后");
				}
			}
			break;
		case R.id.re_play_btn:
			if ((itemTime - currentTime) > 1000) {
				currentTime = itemTime;
				if (!preparedStatus) {
					Util.toast("正在进行数据加载请稍后");
				}
			}
			break;
		case R.id.previous_btn:
			if ((itemTime - currentTime) > 1000) {
				currentTime = itemTime;
				if (preparedStatus) {
					playPreviousMusic();
				} else {
					Util.toast("正在进行数据加载请稍后");
				}
			}
			break;
		case R.id.play_btn:
			// The play toggle uses a 100 ms window while the other buttons use 1000 ms.
			if ((itemTime - currentTime) > 100) {
				currentTime = itemTime;
				if (preparedStatus) {
					clickPlayBtn();
				} else {
					Util.toast("正在进行数据加载请稍后");
				}
			}
			break;
		case R.id.next_btn:
			if ((itemTime - currentTime) > 1000) {
				currentTime = itemTime;
				if (preparedStatus) {
					playNextMusic();
				} else {
					Util.toast("正在进行数据加载请稍后");
				}
			}
			break;
		}
	}

	private void clickPlayBtn() {
		if (!playStatus) {
			playStatus = true;
			play_btn.setBackgroundResource(R.drawable.home_stop_play_icon);
			currentStatus = START_PLAY_MP3;
			if (preparedStatus) {
				// After a completion, the player is re-prepared from the URL; onPrepared then
				// starts it because currentStatus was just set to START_PLAY_MP3.
				if (mediaPlayerPlayStatus) {
					playMp3ByUrl(currentPlayUrl);
				} else {
					mediaPlayer.start();
				}
			}
		} else if (playStatus) {
			playStatus = false;
			play_btn.setBackgroundResource(R.drawable.home_play_icon);
			currentStatus = PAUSE_PLAY_MP3;
			if (preparedStatus) {
				pauseMp3Play();
			}
		}
		// Runs in both branches so the rotation follows the toggle: the first call starts it,
		// later calls switch between pause and resume.
		changeAnimation();
	}

	/**
	 * 转动动画：未启动时启动，否则在暂停与继续之间切换
	 */
	private void changeAnimation() {
		// isPlayed distinguishes the first call, which must start the animator, from later calls
		// that only flip the listener's pause flag.
		if (!updateListener.isPlayed) {
			updateListener.isPlayed = true;
			animator.start();
		} else if (updateListener.isPause) {
			// 继续
			updateListener.play();
		} else {
			// 暂停
			updateListener.pause();
		}
	}

	private void playNextMusic() {
		// With size 3 the index steps 2 → 0 and wraps around; a single track only shows a toast.
		if (preparedStatus && playList.size() > 1) {
			if (currentIndex < playList.size() - 1) {
				currentIndex++;
			} else {
				currentIndex = 0;
			}
			// Pausing the rotation and clearing playStatus lets START_ANIMATION, sent after the
			// new track is prepared, resume it and record the play.
			if (playStatus) {
				playStatus = false;
				changeAnimation();
			}
			selectPlayMusic(currentIndex);
		} else {
			Util.toast("当前只有一个音频");
		}
	}

	private void playPreviousMusic() {
		if (preparedStatus && playList.size() > 1) {
			LogUtil.i("currentIndex=" + currentIndex);
			// Steps backward with wrap-around: with size 3, index 0 becomes 2.
			if (currentIndex >= 1) {
				currentIndex--;
			} else {
				currentIndex = playList.size() - 1;
			}
			LogUtil.i("currentIndex=" + currentIndex + ",size="
					+ playList.size());
			if (playStatus) {
				playStatus = false;
				changeAnimation();
			}
			selectPlayMusic(currentIndex);
		} else {
			Util.toast("当前只有一个音频");
		}
	}

	private void selectPlayMusic(int index) {
		// Out-of-range indices are ignored, leaving the current track and labels unchanged.
		if (index < playList.size()) {
			StudySpaceThreeBean studySpaceThreeBean = playList.get(index);
			currentPlayUrl = studySpaceThreeBean.url;
			currentSongName = studySpaceThreeBean.title;
			currentSongId = studySpaceThreeBean.id;
			playMp3ByUrl(currentPlayUrl);
			showPlayInfo();
		}
	}

	private void initAnimation() {
		updateListener = new MyAnimatorUpdateListener();
		animator = ObjectAnimator.ofFloat(show_imageview_rela, "rotation",
				new float[] { 0.0F, 360.0F });
		// One full turn every 15 s, repeated indefinitely; pausing is emulated by the update
		// listener rather than by the animator.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(15000);
		animator.addUpdateListener(updateListener);
	}

	private void playMp3ByUrl(String url) {
		try {
			LogUtil.i("url音频的地址=" + url);
			// Both flags are cleared before loading so controls show the loading toast until
			// onPrepared; on any exception below they stay false and the track never becomes
			// playable.
			preparedStatus = false;
			mediaPlayerPlayStatus = false;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset returns the player to its idle state, which setDataSource requires whatever
			// state the previous track left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void destoryMp3Play() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// The field is nulled so later null checks see the released player as gone.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void pauseMp3Play() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@SuppressWarnings("unused")
	private void stopMp3Play() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	public MediaPlayer getMediaPlayerNetMp3() {// 网络音频播放
		if (mediaPlayer == null) {
			// new出MediaPlayer
			mediaPlayer = new MediaPlayer();
			// 设置声音流的类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							preparedStatus = true;
							// Nothing is started for the pause and stop states; the track waits
							// prepared until the play button calls start.
							switch (currentStatus) {
							case START_PLAY_MP3:
								mp.start();
								myhandler.sendEmptyMessage(START_ANIMATION);
								break;
							case SOPT_PLAY_MP3:
								break;
							case PAUSE_PLAY_MP3:
								break;
							}
						}
					});
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayerPlayStatus = true;
							// List mode advances to the next track; single-item mode closes the
							// screen.
							if (TextUtils.isEmpty(playtype)) {
								myhandler.sendEmptyMessage(PLAY_COMPLETION_END);
							} else {
                                myhandler.sendEmptyMessage(PLAY_RECORD_FINISH);
                            }
						}

					});
		}
		return mediaPlayer;
	}

	/**
	 * Freezes and resumes the endlessly repeating rotation. On pause it pins the interpolated
	 * value and keeps pulling the play time back each frame. On resume it drops the fixed
	 * interpolator.
	 */
	class MyAnimatorUpdateListener implements
			ValueAnimator.AnimatorUpdateListener {
		/**
		 * isPause is the requested state, isPaused marks that the frozen snapshot was taken, and
		 * isPlayed records that the animator has been started.
		 */
		private boolean isPause = false;
		private boolean isPaused = false;
		private boolean isPlayed = false;
		private float fraction = 0;
		private long mCurrentPlayTime = 0;

		public boolean isPause() {
			return isPause;
		}

		public void pause() {
			isPause = true;
		}

		public void play() {
			isPause = false;
			isPaused = false;
			isPlayed = true;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (isPause) {

				// The snapshot is taken once per pause so later frames do not overwrite the frozen
				// time and fraction.
				if (!isPaused) {
					mCurrentPlayTime = animation.getCurrentPlayTime();
					fraction = animation.getAnimatedFraction();
					// A constant interpolator makes every frame render the fraction captured at
					// the pause, so the rotation angle stops changing.
					animation.setInterpolator(new TimeInterpolator() {
						@Override
						public float getInterpolation(float input) {
							return fraction;
						}
					});
					isPaused = true;
				}

				// 每帧把动画拉回暂停时的位置
				new CountDownTimer(ValueAnimator.getFrameDelay(),
						ValueAnimator.getFrameDelay()) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						animator.setCurrentPlayTime(mCurrentPlayTime);
					}
				}.start();
			} else {
				// Resuming removes the frozen interpolator; because the play time was held back,
				// rotation continues from the paused angle.
				animation.setInterpolator(null);
			}
		}
	}
	
    /**
     * The share title is the screen title with an audio suffix, the image is typeUrl, and the same
     * link is used as title, page and site URL.
     */
    private void onekeyShare(String shareurl, String content) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title+"(音频)");
        oks.setText(content);
        oks.setImageUrl(typeUrl);
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        // The share runs without a confirmation step and shows in dialog mode with the classic
        // theme; the callbacks only log the outcome.
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Log.d(TAG, "onError " + arg1 + ":" + arg0.toString() + "--" + arg2.toString());
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Log.d(TAG, "onComplete " + arg1 + ":" + arg0.toString() + "--" + arg2.toString());
                LogUtil.i("分享成功");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Log.d(TAG, "onCancel " + arg1 + ":" + arg0.toString());
            }
        });
        oks.show(this);
    }

	/**
	 * 播放记录
	 */
	private void addPlayRecordRequest() {
		// Called from START_ANIMATION, so each newly prepared track sends one record for
		// currentSongId; failures are ignored.
		JSONObject request = getAddPlayRecordInfo(currentSongId).getJsonObject();
		LogUtil.i(request.toString());
		MyRequest.requestPost("http://app.example/jsonclient", request, TAG, new VolleyInterface() {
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
		JsonRequest req = new JsonRequest();
		// Fixed command and action codes, plus the client id held by the application object and
		// the track id.
		req.put("cmd", "83");
		req.put("action", "3");
		req.put("cid", ((LemiApp) getApplication()).getCid());
		req.put("tid", "0");
		req.put("id", valueId);
		return req;
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + "StudySpaceDetailsActivity");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + "StudySpaceDetailsActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + "StudySpaceDetailsActivity");
        MobclickAgent.onPause(this);
    }
}
