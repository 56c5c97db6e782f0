package com.norneren.client.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

/**
 * 每日英语的音频播放:播放时每秒更新进度条和已播放时间,播放完后恢复播放按钮
 */
public class Player implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "Player";

	public MediaPlayer mediaPlayer;

	private ImageView playButton;
	private SeekBar seekBar;
	private TextView timeText;
	private Handler handler = new Handler();

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
				}
				timeText.setText(formatTime(position));
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(Context context, ImageView playButton, SeekBar seekBar, TextView timeText) {
		this.playButton = playButton;
		this.seekBar = seekBar;
		this.timeText = timeText;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 从头播放指定的音频文件
	 */
	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			play();
		} catch (Exception e) {
			LogUtil.d(TAG, "play " + url + " error", e);
		}
	}

	public void play() {
		mediaPlayer.start();
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(updateProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateProgress);
		seekBar.setProgress(seekBar.getMax());
		timeText.setText(formatTime(mp.getDuration()));
		playButton.setImageResource(R.drawable.img_button_notification_play_play_grey);
		DailyEnglishDetailActivity.mToggle = true;
	}

	private static String formatTime(int millis) {
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
