/*
 * Displays one app's details, all taken from intent extras. The logo and screenshot are image URLs
 * loaded through the shared ImageLoader with options built by ImageUtil. The text fields carry
 * fixed Chinese labels for download count, version, environment and author. The only network use
 * is that image loading. Back handling either stops the loader or clears its memory cache, and
 * MobclickAgent page tracking runs around onResume and onPause.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norneren.client.R;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class AppDetailActivity extends LemiActivity {
	
	private String TAG = AppDetailActivity.class.getSimpleName();
	/**
	 * ImageLoader.getInstance returns the library's single shared loader, so stop and
	 * clearMemoryCache here affect all its other users too.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appdetail);
        setBackEvent();
        setGuestureEvent(this, R.id.parentframe);

        //初始化图片
        options = ImageUtil.initImageOptions(null, 0);
        
        initData();
    }

	private void initData() {
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		LinearLayout parentFrame = (LinearLayout) findViewById(R.id.parentframe);
		
		//logo
		showImage(parentFrame, R.id.iv_logo, getIntent().getStringExtra("logo"), options);
		setItemText(R.id.tv_title, getIntent().getStringExtra("title"));
		setItemText(R.id.tv_size, getIntent().getStringExtra("appsize"));
		// Concatenating a label with a missing extra shows the text "null" after the label.
		setItemText(R.id.tv_counts, "下载次数："+getIntent().getStringExtra("downloadcount"));
		setItemText(R.id.tv_content, getIntent().getStringExtra("content"));
		showImage(parentFrame, R.id.iv_images, getIntent().getStringExtra("images"), options);
		setItemText(R.id.tv_appversion, "软件版本："+getIntent().getStringExtra("appversion"));
		setItemText(R.id.tv_apprequire, "软件环境："+getIntent().getStringExtra("apprequire"));
		setItemText(R.id.tv_company, "软件作者："+getIntent().getStringExtra("company"));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Because super is not called for the back key, the hardware back key closes the screen
		// here, clearing the memory cache, rather than through onBackPressed, which only stops the
		// loader.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			imageLoader.clearMemoryCache();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
}
