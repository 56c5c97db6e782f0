package com.norneren.client.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norneren.client.R;

/**
 * 影视详情：显示视频名称、类别、时间和介绍，并播放videourl
 */
public class MoviesDetailActivity extends LemiActivity {
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_movie_detail);
		setBackEvent();
		setItemText(R.id.tv_common_title, getIntent().getStringExtra("videoname"));
		setItemText(R.id.screens_info, getIntent().getStringExtra("typename") + "  "
				+ getIntent().getStringExtra("opertime") + "\n\n" + getIntent().getStringExtra("content"));
		videoView = (VideoView) findViewById(R.id.screens_video);
		String videourl = getIntent().getStringExtra("videourl");
		// The discovery page opens this screen with empty extras when it has no video.
		if (TextUtils.isEmpty(videourl)) {
			videoView.setVisibility(View.GONE);
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(videourl));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
