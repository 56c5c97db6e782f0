package com.norneren.client.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureViewerActivity extends LemiActivity {
	private DisplayImageOptions options; // 设置图片显示相关参数
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictureviewer);

		initImageOptions();
		setBackEvent();
		new ImageTask().execute();
		setImageEvent();
	}

	private void setImageEvent() {
		final ImageView imgView = (ImageView) findViewById(R.id.pictureviewer);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (imgView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
					// Any scale type other than FIT_CENTER, including the layout's initial one,
					// switches back to FIT_CENTER on tap.
					imgView.setScaleType(ImageView.ScaleType.CENTER);
				} else {
					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		});
	}

	private class ImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showPicture();
		}
	}

	private void showPicture() {
		String url = getIntent().getStringExtra("url");
		LogUtil.d("msg", "url_picture_view:" + url);
		// A null url or the literal string "null" leaves the view empty.
		if (url != null && !"null".equals(url)) {
			ImageView imageView = (ImageView) findViewById(R.id.pictureviewer);
			if (url != null && url.startsWith("http")) {
				ImageLoader.getInstance().displayImage(url, imageView, options);
			} else {
				ImageLoader.getInstance().displayImage("file://" + url, imageView);
			}
		}
	}

	private void initImageOptions() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}

	public boolean onKeyUp(int keycode, KeyEvent event) {
		switch (keycode) {
		// The back key is consumed: the screen finishes and the image memory cache is cleared.
		case KeyEvent.KEYCODE_BACK:
			finish();
			imageLoader.clearMemoryCache();
			return true;
		}

		return super.onKeyUp(keycode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
