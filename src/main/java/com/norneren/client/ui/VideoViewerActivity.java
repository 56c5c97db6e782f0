/*
 * Plays a video from the "url" extra in a VideoView that has a play button overlay. The player is
 * bound in onResume rather than onCreate, so each return to the screen sets the URI and listeners
 * again. Tapping play starts playback and hides the button. Tapping the surrounding layout pauses
 * playback and shows the button again, as does reaching the end of the video.
 */
package com.norneren.client.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

public class VideoViewerActivity extends LemiActivity{
	private VideoView videoView;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoviewer);
		url = getIntent().getStringExtra("url");
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);
	}
	/**
	 * 视频播放
	 */
	private void video() {
		LogUtil.d("video", "url=" + url);

		// Without a url nothing is bound, and the views keep whatever visibility the layout gives
		// them.
		if (url != null) {
			videoView = (VideoView) findViewById(R.id.videoviewer);
			videoView.setVideoURI(Uri.parse(url));
			
			final ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
			btn_play.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The check stops a second tap from restarting playback that is already
					// running.
					if( !videoView.isPlaying() ){
						videoView.start();
						btn_play.setVisibility(View.INVISIBLE);
					}
				}
			});
			
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.videoviewer_layout);
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if( videoView.isPlaying() ){
						videoView.pause();
						btn_play.setVisibility(View.VISIBLE);
					}
				}
			});
			
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					btn_play.setVisibility(View.VISIBLE);
				}
			});
			
		
			// Both views are shown only after setup, so playback starts when the user taps the
			// button rather than on its own.
			videoView.setVisibility(View.VISIBLE);
			btn_play.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		video();
	}

}
