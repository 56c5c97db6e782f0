/*
 * Shows one school announcement as a list header above a paged list of its replies, and lets the
 * user post a text reply with at most one attached picture. Replies load through
 * reqeustNetworkData, which posts a doQuery request and hands the response to the adapter together
 * with PageNum and httpHandler. The picked picture lives in the shared static
 * Bimp.tempSelectBitmapList, filled by the album picker or by onActivityResult after a camera
 * shot. Sending with a picture runs SendDataTask, which starts UploadFileTask; that task stores
 * the uploaded address in url, and mListViewHandler then calls saveData. Sending without a picture
 * calls saveData directly.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;
import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.home.adapter.AnnounceReplyAdapter;
import com.norneren.client.home.bean.AnnounceReplyBean;
import com.norneren.client.home.bean.SchoolAnnounceBean;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends LemePLVBaseActivity{
	/**
	 * Used as the log tag, as the Volley request tag and as the suffix of the analytics page and
	 * event name.
	 */
	private String TAG =  ReplyActivity.class.getSimpleName();
	/* request code for taking a photo with the camera */
	private  static final int TAKE_PICTURE = 0x000001;
	/**
	 * One-based reply page sent as currpage; pull-down resets it to 1 and pull-up adds 1.
	 */
	private int PageNum = 1;
	private View detailHeader;
	private TextView mTitle;
	private ImageView back;
	private EditText msgText; // input message
	private TextView chat_send; // send button
	private ImageView iv_picture1;
	private ImageView iv_camera;
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	private InputMethodManager imm;
	private SchoolAnnounceBean mSchoolAnnounceBean;
	private ArrayList<String> imageList = new ArrayList<String>();
	private Uri photoFile = null;
	private SelectPictureDialog selectPictureDialog;
	/**
	 * Temporary full-size camera output file; its path is kept across activity recreation through
	 * onSaveInstanceState and onCreate.
	 */
	private File  photoFiles;
	
	/**
	 * Shows the send button only while the input holds at least one character, so "" hides it and
	 * " " shows it; onClick still rejects blank text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void afterTextChanged(Editable s) {
			String text = msgText.getText().toString();
			if (text.length() > 0) {
				chat_send.setVisibility(View.VISIBLE);
			} else {
				chat_send.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path before anything else, so a camera result that arrives
		// after the activity was recreated can still find the captured file.
		if (savedInstanceState != null && savedInstanceState.getString("photoFiles") != null) {
			photoFiles = new File(savedInstanceState.getString("photoFiles"));
		}
		setContentView(R.layout.sc_announce_detail);
		 Res.init(this);
		 initDialog();
		initActivity();
		// Loads the first page of replies at once, with PageNum still 1.
		reqeustNetworkData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFiles != null) {
			outState.putString("photoFiles", photoFiles.getAbsolutePath());
		}
	}

	/**
	 * Builds the picture chooser shown by the camera icon. The album choice allows one picture and
	 * reports back only through Bimp, which onRestart reads; the camera choice reports back
	 * through onActivityResult.
	 */
	private void initDialog() {
		selectPictureDialog = new SelectPictureDialog(this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			@Override
			public void selectPhotoCallback() {
				Intent intent=new Intent(ReplyActivity.this, AlbumActivity.class);
				intent.putExtra("selectMax",1);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}

			@Override
			public void photographCallback() {

				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					photoFiles = new File(FileUtils.SDPATH,"temp_"+ System.currentTimeMillis() + ".jpg");
					Uri imageUri =Uri.fromFile(ReplyActivity.this.photoFiles);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
				}else{
					LogUtil.d(TAG,"SD card is not avaiable/writeable right now.");
				}
				startActivityForResult(openCameraIntent,TAKE_PICTURE);
			}
		});
	}

	@Override
	protected void initData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSchoolAnnounceBean = getIntent().getParcelableExtra("SchoolAnnounceBean");
		
		detailHeader = LayoutInflater.from(this).inflate(R.layout.sc_announce_detailheader, null);
		TextView tv_title = (TextView) find(detailHeader,R.id.tv_title);
		TextView tv_opertime = (TextView) find(detailHeader,R.id.tv_opertime);
		TextView tv_content = (TextView) find(detailHeader,R.id.tv_content);
		TextView viewtotal = (TextView) find(detailHeader,R.id.viewtotal);
		TextView replytotal = (TextView) find(detailHeader,R.id.replytotal);
		View rl_picture = (View) find(detailHeader,R.id.rl_picture);
		ImageView iv_picture = (ImageView) find(detailHeader,R.id.iv_picture);
		
		tv_title.setText(mSchoolAnnounceBean.getTitle());
		tv_opertime.setText(mSchoolAnnounceBean.getOpertime()+"   发布人："+mSchoolAnnounceBean.getOpername());
		tv_content.setText(mSchoolAnnounceBean.getContent());
		viewtotal.setText(mSchoolAnnounceBean.getViewtotal());
		replytotal.setText(mSchoolAnnounceBean.getReplytotal());
		if(mSchoolAnnounceBean.getUrl()!=null){
			if(mSchoolAnnounceBean.getUrl()!=null && mSchoolAnnounceBean.getUrl().startsWith("http:")){
				rl_picture.setVisibility(View.VISIBLE);
				ImageView image = (ImageView) detailHeader.findViewById(R.id.iv_picture);
				// A tap reaches onClick's iv_picture case, which opens the image pager.
				image.setOnClickListener(this);
				ImageLoader.getInstance().displayImage(mSchoolAnnounceBean.getUrl(),iv_picture ,Util.getListviewDisplayImageOptions());
			}
		}else{
			rl_picture.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		mTitle = (TextView) this.findViewById(R.id.tv_common_title);
		mTitle.setText("通知详情");
		back = (ImageView) this.findViewById(R.id.back);
		loadingView = this.findViewById(R.id.ly_loading);
		emptyView = this.findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts without data; handleHttpResult fills it from each response.
		commonAdapter = new AnnounceReplyAdapter(this,null, R.layout.sc_announce_detail_item);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
		msgText = (EditText) findViewById(R.id.input_edittext);
		iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
		chat_send = (TextView) findViewById(R.id.chat_send);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		// Adding the details as a list header makes them scroll together with the replies.
		refreshListView.getRefreshableView().addHeaderView(detailHeader,null,true);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		chat_send.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		msgText.addTextChangedListener(textWatcher);
		
		// Pull-down resets to page 1 and reloads. Pull-up asks for the next page only while
		// loadFinish is true; otherwise it sends message 4098 to httpHandler.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						PageNum = 1;
						reqeustNetworkData(); // request data from network

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (loadFinish) {
							PageNum++;
							reqeustNetworkData();
						} else {
							// no more data to load
							httpHandler.sendEmptyMessage(4098);
						}
					}

				});
	}

	@Override
	protected void reqeustNetworkData() {
		// Clearing loadFinish first means a pull-up during this request sends 4098 instead of
		// raising PageNum again.
		loadFinish = false;
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG,"requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost("http://api.example/jsonclient", jsonObject,TAG,new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG,"onMySuccess: response=" + response);
				((AnnounceReplyAdapter) commonAdapter).handleHttpResult(response, PageNum,
						AnnounceReplyBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				// On failure the user sees a toast and httpHandler receives 4097.
				error.printStackTrace();
				Util.toast("网络连接异常");
				// request failed
				httpHandler.sendEmptyMessage(4097);
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static picture selection so another screen does not inherit this
		// screen's selection.
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
	}
	
	/**
	 * Uploads only the first selected picture; callers must ensure the list is not empty, which
	 * onClick checks before starting SendDataTask.
	 */
	private void doTask() {
		String path = Bimp.tempSelectBitmapList.get(0).getImagePath();
		sendPicture(path);
	}
	// query replies to the announcement
	private JsonRequest doQuery() {
		// tid falls back to "0" when there is no current child or the child has no tid.
		JsonRequest r = new JsonRequest();
		r.put("cmd", "49");
		r.put("action", "1");
		r.put("cid", getApp().getCid());
		r.put("tid",getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid(): "0");
		r.put("announceid", mSchoolAnnounceBean.getId());
		r.put("currpage", "" + PageNum);
		return r;
	}

	// add a reply to the announcement
	private JsonRequest doAdd() {
		// Same keys as doQuery plus the reply itself: trimmed text, the user's id and name, and
		// url, which is "" when no picture was sent. getApp().getMy() must not be null.
		JsonRequest r = new JsonRequest();
		r.put("cmd", "49");
		r.put("action", "2");
		r.put("cid", getApp().getCid());
		r.put("tid",getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid(): "0");
		r.put("announceid", mSchoolAnnounceBean.getId());
		r.put("id", getApp().getMy().getId());
		r.put("content", msgText.getText().toString().trim());
		r.put("accesstype", "2");
		r.put("opername", getApp().getMy().getUserName());
		r.put("url",url);
		return r;
	}
	
	private void sendPicture(String path) {
		new UploadFileTask(path).execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK){
				PublicWay.activityList.clear();
				Bimp.tempSelectBitmapList.clear();
				Bimp.max = 0;
				// The name is the current time in milliseconds, so a value of 12345 gives the
				// stored path FileUtils.SDPATH + "12345.jpg" used below.
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm;
				ImageItem takePhoto= new ImageItem();
				// 保存至SDCard
				if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					 bm =FileUtils.getSmallBitmap(photoFiles.getAbsolutePath());
				}else{
					bm = (Bitmap) intent.getExtras().get("data");
				}
				FileUtils.saveBitmap(bm, fileName);
				
				if (bm.isRecycled()) {
					bm.recycle();
				}
				takePhoto.setImagePath(FileUtils.SDPATH+fileName+".jpg");
				if (photoFiles != null) {
					// The full-size temp file is deleted once the smaller copy is saved.
					FileUtils.deleteTempFile(photoFiles.getAbsolutePath());
				}
				LogUtil.d(TAG, takePhoto.getImagePath());
				Bimp.tempSelectBitmapList.add(takePhoto);
				iv_picture1.setVisibility(View.VISIBLE);
				iv_picture1.setImageBitmap(takePhoto.getBitmap());
			}
			break;
		default:
			break;
		}
	}
	
	private void saveData() {
		// Shows a modal progress that both callbacks hide; only a network-level success reaches
		// doResult.
		Util.showProgress(this, "正在发送请求...", false);
		JSONObject jsonObject = doAdd().getJsonObject();
		LogUtil.d(TAG,jsonObject.toString());
		MyRequest.requestPost("http://api.example/jsonclient", jsonObject,TAG,
				new VolleyInterface(){
					@Override
					public void onMySuccess(JSONObject jsonObject) {
						LogUtil.d(TAG,jsonObject.toString());
						Util.hideProgress();
						doResult(jsonObject);
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						LogUtil.d(TAG,error);
				}});
	}
	/**
	 * Clears the input and the picture selection whatever the server answered; on code "0" it
	 * reloads replies with the current PageNum, otherwise it shows a failure toast.
	 */
	private void doResult(JSONObject response) {
		msgText.setText("");
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		photoFile=null;
		try {
			msgText.setText("");
			if(response.getString("code").equals("0")){
				// success update list
				reqeustNetworkData();
			} else {
				Util.toast(this, "回复失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause, both named by version key plus
		// TAG.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
		MobclickAgent.onResume(this); //统计时长
		//用户自定义事件统计
		MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		// Runs on return from the album picker: previews the first selected picture if its bitmap
		// exists and is not recycled, and hides the preview when nothing is selected.
		super.onRestart();
		if(Bimp.tempSelectBitmapList.size()>0){				
			Bitmap bitmap=Bimp.tempSelectBitmapList.get(0).getBitmap();
			LogUtil.i("bitmap="+bitmap+",bitmap="+(bitmap != null && bitmap.isRecycled()));
			if(bitmap!=null && !bitmap.isRecycled()){
				iv_picture1.setVisibility(View.VISIBLE);
				iv_picture1.setImageBitmap(bitmap);
			}
		}else{
			iv_picture1.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright); 
			break;
		case R.id.iv_camera:
			selectPictureDialog.show();
			break;
		
		case R.id.chat_send:
			// Sending needs a network connection and non-blank text; either check failing just
			// leaves the input as it is.
			if(!Util.isNetWorkAvailable(this)){
				Util.toast(R.string.no_connection);
				break;
			}
			String text = msgText.getText().toString();
			if (Util.isBlank(text)) { // empty text
				break;
			}
			// Resetting url stops a reply from carrying the address of an earlier upload.
			url="";
			imm.hideSoftInputFromWindow(msgText.getWindowToken(),0);
			// With a picture selected, the upload runs first and mListViewHandler posts the reply
			// after it; without one the reply is posted directly.
			if(Bimp.tempSelectBitmapList.size() > 0) {
				new SendDataTask().execute();
			} else {
				saveData();
			}
			break;
		case R.id.iv_picture:
			if(mSchoolAnnounceBean.getUrl()!=null){
				imageList.clear();
				imageList.add(mSchoolAnnounceBean.getUrl());
				// The pager gets a one-item list holding the announcement picture, opened at index
				// 0.
				Intent intent = new Intent(this,ImagePagerActivity.class);
				intent.putExtra("image_urls", imageList);
				intent.putExtra("image_index",0);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}

		
	}
		
	/**
	 * Written by UploadFileTask's background thread and read by mListViewHandler and doAdd; an
	 * empty value means no picture or a failed upload.
	 */
	private String url;
	/**
	 * onPreExecute sends message 2 to show progress, doInBackground uploads the file, and
	 * onPostExecute sends message 1 with the path so the handler can post the reply.
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String>{
		private String path;
		public UploadFileTask(String path){
			this.path=path;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = mListViewHandler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		}
		
		@Override
		protected String doInBackground(String... strs) {
			// A blank path skips the upload and returns "", so message 1 then reports a failed
			// upload.
			if (Util.isBlank(path)) {
				LogUtil.d("lemi", "path null");
				return "";
			}
			ChildBean temp = getApp().getCurChild();
			String tid = "0";
			if (temp != null) {
				tid = temp.getTid();
			}
			url=Util.uploadFile(path, "m", getApp().getCid(), tid);
			return url;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Message msg = mListViewHandler.obtainMessage();
			msg.what = 1;
			msg.obj=path;
			msg.sendToTarget();
		}
		
	}
	
	/*send data*/
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try { 
					doTask();
			} catch (Exception ex) {
				LogUtil.d("login", "send", ex);
			}
			return null;
		}
	}
	
	/**
	 * Message 2 shows the upload progress. Message 1 hides it; when url is empty it toasts a
	 * failure and stops, keeping the text and selection so the user can retry; otherwise it posts
	 * the reply and hides the preview.
	 */
	Handler mListViewHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Util.hideProgress();
				if(TextUtils.isEmpty(url)) {
					Util.toast("图片上传失败！");
					return;
				}else{
					Util.toast("图片上传成功！");
				}
				photoFile = null;
				saveData();
				ImageView image = (ImageView) findViewById(R.id.iv_picture1);
				image.setVisibility(View.GONE);
				break;
			case 2:
				Util.showProgress(ReplyActivity.this, "正在上传图片...", false);
				break;
			}
		}
	};
}
