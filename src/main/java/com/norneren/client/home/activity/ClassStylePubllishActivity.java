/*
 * Publishes a text post with photos that the user picks from the album or takes with the camera;
 * the chosen images live in the shared static Bimp.tempSelectBitmapList, which the album, gallery
 * and editor screens also read and change. The grid adapter draws that list plus an add tile, and
 * onActivityResult and the EventBus FeedItem handler add or replace entries in it. On send,
 * UploadFileTask uploads every image through MyOSSUtil and builds a semicolon-joined URL string.
 * Upload callbacks post to myhandler, which on full success calls saveData to post the form as
 * JSON, and on success the shared selection is cleared and the screen finishes with result 4113.
 */
package com.norneren.client.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.GalleryActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;
import cc.leme.jf.client.photosticker.PhotoProcessActivity;
import cc.leme.jf.client.photosticker.camera.CameraManager;
import cc.leme.jf.client.photosticker.camera.ui.CameraActivity;
import cc.leme.jf.client.photosticker.model.FeedItem;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.custom.dialog.ShowProgressDialog;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级风采图片发表
 * 
 */
public class ClassStylePubllishActivity extends LemiActivity {

	private String TAG = ClassStylePubllishActivity.class.getSimpleName();
	private XGridView noScrollgridview;
	private GridAdapter adapter;
	private View parentView;
	private EditText editText;
	private File pictrueFile;
	private static final int TAKE_PICTURE = 1;
	private TextView btn_save;
	private String content;
    /**
     * Collects the uploaded image URLs joined by ";" and is sent as photourl; a failed upload
     * empties it.
     */
    private StringBuilder builder = new StringBuilder();
    private MyOSSUtil myOSSUtil;
    /**
     * Set to "1" after the first failure so one upload task reports failure only once, however
     * many images fail.
     */
    private String isFaileUpload = "0"; //判断上传图片是否全部成功,图片全部成功才能保存。
    private static final int IMAGE_UPLOAD_SUCCESS = 4097;
    private static final int IMAGE_UPLOAD_FAIL= 4098;
    private static final int UPDATE_IMAGE_CODE = 4104;
    private ShowProgressDialog showProgressDialog;
    /**
     * Byte counts from the latest upload progress callback, cast to int for the progress dialog.
     */
    private int currentProcress = 0;
	private int countProcress = 0;
	/**
	 * Starts at 1 so the dialog reads "image 1" before any upload finishes; each success moves it
	 * on, and it is also the success counter.
	 */
	private int currentIndex=0+1;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		myOSSUtil = new MyOSSUtil(getApplicationContext());
		parentView = getLayoutInflater().inflate(R.layout.layout_class_style_publish, null);
		// 设置当前展示的视图
		setContentView(parentView);
		EventBus.getDefault().register(this);
		initDialog();
		Init();
		// Restores the typed text and the camera target file saved by onSaveInstanceState, so a
		// capture that outlives a rebuilt screen still finds its full-size file in takePicture.
		if(savedInstanceState!=null){
			LogUtil.d("savedInstanceState", savedInstanceState.toString());
			Bundle mBundle=savedInstanceState.getBundle("state");
			if(mBundle!=null){
				String text=mBundle.getString("text");
				content=text;
				editText.setText(content);
				if (mBundle.getString("picture") != null) {
					pictrueFile = new File(mBundle.getString("picture"));
				}
			}
		}
		setBackEvent2();
		setSaveEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myhandler!=null){
			myhandler.removeCallbacksAndMessages(null);
		}
		EventBus.getDefault().unregister(this);
		// The selection lives in static Bimp state, so it is cleared here and the next publish
		// screen starts empty; a screen rebuilt for a rotation keeps it. max goes back to 0 so
		// loading() counts from the start again.
		if (!isChangingConfigurations()) {
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmapList.clear();
			Bimp.max=0;
		}
	}
    
	private SelectPictureDialog selectPictureDialog;
	private void initDialog(){
		selectPictureDialog=new SelectPictureDialog(ClassStylePubllishActivity.this);
		// The same request code 4103 serves the album and the gallery viewer, so onActivityResult
		// handles both in one branch.
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			@Override
			public void selectPhotoCallback() {
				/**
		    	 * 从相册选择
		    	 * */
				Intent intent = new Intent(ClassStylePubllishActivity.this, AlbumActivity.class);
				intent.putExtra("selectMax", 9);
				startActivityForResult(intent, 4103);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}
			@Override
			public void photographCallback() {
				/**
		    	 * 拍照
		    	 * */
				photo();
			}
		});
		
		showProgressDialog=new ShowProgressDialog(ClassStylePubllishActivity.this);
	}
	/**头部返回*/
	private void setBackEvent2() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInputView();
				// Clears the shared activity list before leaving; the static selection itself is
				// cleared in onDestroy.
				PublicWay.activityList.clear();
				ClassStylePubllishActivity.this.finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
	private ArrayList<String> paths;
	/**
	 * Send needs non-blank text and at least one image; images upload first, and the form is
	 * posted from myhandler only after every upload reports success.
	 */
	private void setSaveEvent() {
		btn_save = (TextView) findViewById(R.id.activity_selectimg_send);
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content=getEditText(R.id.et_content);
				if(Util.isBlank(content)){
					Util.toast("内容不能为空");
					return;
				}
				if(Bimp.tempSelectBitmapList.size()<=0){
					Util.toast("发布需要上传一张照片");
					return;
				}
				hideSoftInputView();
				paths=new ArrayList<String>();
				if(Bimp.tempSelectBitmapList.size()>0){
		        	for(ImageItem imageItem:Bimp.tempSelectBitmapList){
		        		paths.add(imageItem.getImagePath());
		        	}
		        }
		        if(paths!=null&&paths.size()!=0){
		        	showProgressDialog.show();
		        	new UploadFileTask(paths).execute();
		        }else{
		        	saveData();
		        }
			}
		});
	}
	
	/**
	 * Posts the form built by doAdd; the reply goes to doResult, and a network error only hides
	 * the spinner and shows a toast, leaving the screen open for a retry.
	 */
	private void saveData(){
		Util.showProgress(ClassStylePubllishActivity.this, getString(R.string.submit_request_please_wait), false);
		JSONObject jo = doAdd().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		MyRequest.requestPost("http://www.app.example/jsonclient", jo,TAG, new VolleyInterface(){
			@Override
			public void onMySuccess(JSONObject jo) {
				LogUtil.d(TAG,jo.toString());
				Util.hideProgress();
				doResult(jo);
			}
			@Override
			public void onMyError(VolleyError arg0) {
				Util.hideProgress();
				Util.toast(getString(R.string.operate_failed));
				LogUtil.d(TAG, arg0);
			}
		});
	}
	
	/**
	 * Builds command 113, action 3. tid comes from the account cid when there is no current child
	 * or the child's tid is "0", otherwise from the child; classid is sent only with a current
	 * child. photourl is whatever the uploads left in builder, such as "urlA;urlB" for two images.
	 */
	private JsonRequest doAdd(){
		JsonRequest req = new JsonRequest();
		req.put("cmd","113");
		req.put("action", "3");
		if(getApp().getCurChild() == null){
			req.put("tid",getApp().getCid());
		}else{ 

			if("0".equals(getApp().getCurChild().getTid())){
				req.put("tid",getApp().getCid());
			}else{
				req.put("tid",getApp().getCurChild().getTid());
			}
		}
		req.put("cid",getApp().getCid());
		req.put("name",getApp().getMy().getUserName());
		if(getApp().getCurChild() != null){
			req.put("classid", getApp().getCurChild().getClassid());
		}
		req.put("photoname", editText.getText().toString().trim());
		req.put("photourl", builder.toString());
		return req;
	}
	/**
	 * Only code "0" counts as success; a missing code throws and is just logged, so no message is
	 * shown.
	 */
	private void doResult(JSONObject jo){
		try{
			if("0".equals(jo.getString("code"))){
				addSuccess(jo);
			}else{
				Util.toast(getString(R.string.operate_failed));
			}
		}catch(Exception ex){
			LogUtil.d("lemi", "qry call out",ex);
		}
	}
	/**
	 * Resets the static selection and Bimp.max, as onDestroy does, so the next screen starts
	 * empty, then returns 4113 to the caller.
	 */
	private void addSuccess(JSONObject jo) throws JSONException {
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
        Bimp.max=0;
        Util.toast("发布成功，等待老师审核...");
        setResult(4113);
		ClassStylePubllishActivity.this.finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}
	
	public void Init() {
		editText = (EditText) findViewById(R.id.et_content);
		noScrollgridview = (XGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// The tile at index equal to the list size is the add tile; any other index opens the
		// gallery on that image.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				hideSoftInputView();
				if (position == Bimp.tempSelectBitmapList.size()) {
					//添加图片
					hideSoftInputView();
					selectPictureDialog.show();
				} else {
					// 查看图片
					Intent intent = new Intent(ClassStylePubllishActivity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("selectMax", 9);
					// Passes showStatus to the gallery only when exactly one image is selected.
					if(Bimp.tempSelectBitmapList.size()==1){
						intent.putExtra("showStatus", "showStatus");
					}
					startActivityForResult(intent,4103);
				}
			}
		});
	}
	
	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}
	/**
	 * Reloads the grid when coming back from the album, gallery, camera or editor, which change
	 * the shared list.
	 */
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		adapter.update();
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * Shows one cell per image plus an add tile, capped at 9 cells. Example: 3 images give 4
		 * cells with the add tile at position 3, and 9 images give 9 cells with no add tile.
		 */
		public int getCount() {
			if(Bimp.tempSelectBitmapList.size() == 9){
				return 9;
			}
			return (Bimp.tempSelectBitmapList.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Sizes every tile through Util.setImageViewWight with the arguments 4 and 1.0F before
			// filling it.
			Util.setImageViewWight(holder.image,4,1.0F);
			if (position == Bimp.tempSelectBitmapList.size()) {
				holder.image.setImageResource(R.drawable.addphoto);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
		
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Moves Bimp.max up one at a time until it matches the list size, sending a refresh for
		 * each step and one more at the end. Example: max 0 with 3 images sends refreshes at max
		 * 1, 2 and 3, then the final one, four messages in all.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmapList.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}
	
	public final int SELECT_LOCATION = 500;
	/**
	 * With storage mounted the camera writes the full image to a new timestamped temp file;
	 * otherwise no output file is given and only the thumbnail comes back in the result.
	 */
	public void photo() {
		final String status = Environment.getExternalStorageState();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡,优先使用SD保存
			pictrueFile = new File(FileUtils.SDPATH, "temp_"+ System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(pictrueFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		} else {
			LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
		}
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK; a capture is kept only while fewer than 9 images are
			// selected.
			if (Bimp.tempSelectBitmapList.size() < 9 && resultCode == -1) {
				takePicture(data);
			}
			break;
		case 4103://从相册选择后处理方法
			if(resultCode==AlbumActivity.resultCode){
				selectLocalOnePhoto();
			}
			break;
		}
	}
	/**选择相册只有一张照片跳转编辑*/
	private void selectLocalOnePhoto() {
		if(Bimp.tempSelectBitmapList.size()==1){
			final ImageItem imageItem=Bimp.tempSelectBitmapList.get(0);
			String fileName = String.valueOf(System.currentTimeMillis());
			Bitmap bm = FileUtils.getSmallBitmap(imageItem.getImagePath());
			FileUtils.saveBitmap(bm, fileName);
			if(bm.isRecycled()){
				bm.recycle();
			}
			String imagepath = Bimp.tempSelectBitmapList.get(0).getImagePath();
			openPickerviewActivity(imagepath);			
		}
	}
	
	/**返回拍照图片*/
	private void takePicture(Intent data) {
		String fileName = String.valueOf(System.currentTimeMillis());
		Bitmap bm = null;
		ImageItem takePhoto = new ImageItem();
		// With storage mounted the camera wrote the full image to pictrueFile via EXTRA_OUTPUT.
		// Otherwise, or with no file set when the camera opened, only the thumbnail in the "data"
		// extra is available.
		if(pictrueFile != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			bm= FileUtils.getSmallBitmap(pictrueFile.getAbsolutePath());
		}else{
			Bundle bundle = data.getExtras();
			bm = (Bitmap) bundle.get("data");
		}
		// The path built below repeats the SDPATH + fileName + ".jpg" name so that the list entry
		// points at the saved copy, and the temp file can then be deleted.
		FileUtils.saveBitmap(bm, fileName);
		if(bm.isRecycled()){
			bm.recycle();
		}
		String imagepath=FileUtils.SDPATH + fileName + ".jpg";
		FileUtils.galleryAddPic(this,imagepath);
		takePhoto.setImagePath(imagepath);
		if (pictrueFile != null) {
			FileUtils.deleteTempFile(pictrueFile.getAbsolutePath());
		}
		LogUtil.d(TAG, takePhoto.getImagePath());
		Bimp.tempSelectBitmapList.add(takePhoto);
		// The first image goes straight to the editor, whose result comes back as a FeedItem
		// event.
		if(Bimp.tempSelectBitmapList.size()==1){
			openPickerviewActivity(imagepath);
		}
	}
	
	/** 打开图片编辑页面 */
    private void openPickerviewActivity(String imagepath) {
    	LogUtil.v("app","imagepath="+imagepath);
		Intent newIntent = new Intent(this, PhotoProcessActivity.class);
		newIntent.setData(imagepath.startsWith("file:") ? Uri.parse(imagepath): Uri.parse("file://" + imagepath));
		newIntent.putExtra("saveImagepath", imagepath);
		startActivity(newIntent);
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key release clears the shared activity list and finishes with the same animation
		// as the header back button, consuming the event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			PublicWay.activityList.clear();
			this.finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> path;
		public UploadFileTask(ArrayList<String> path) {
			this.path=path;
		}
		@Override
		protected String doInBackground(String... params) {
			// The shared state is reset on every run, so a retried send starts with an empty URL
			// string, no failure flag and the counter back at 1.
			builder.setLength(0);
			isFaileUpload="0";
			currentIndex=0+1;
			int len=path.size();
			for(int i=0;i<len;i++){
	        	String uploadPath=path.get(i);
	        	// Each object name is the account cid plus a millisecond timestamp, stored under
	        	// calssimage/, and the public URL is built from the same name before the upload.
	        	String captureFilename=getApp().getCid()+Util.getNowStr("yyyyMMddHHmmssSSS")+".jpg";
	        	String url="http://img.app.example/calssimage/"+captureFilename;
	        	LogUtil.d(TAG, "头像路径=="+url);
	        	builder.append(url);
	        	// Puts ";" between URLs only, so one image gives a bare URL and three give two
	        	// separators.
	        	if(len>1&&i!=len-1){
					builder.append(";");
				}
	        	// Uploads the small image that FileManagerUtil derives from the picked path rather
	        	// than the original file.
	        	myOSSUtil.uploadToOSS("calssimage/"+captureFilename, FileManagerUtil.getSmallImagePath(uploadPath));
	        	myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
					@Override
					public void onSuccess() {
						currentIndex++;
						// currentIndex starts at 1, so with 3 paths the third success makes it 4
						// and 4 - 1 == 3 sends IMAGE_UPLOAD_SUCCESS.
						if((currentIndex-1)==path.size()){
							myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
						}
					}
					@Override
					public void onFailure() {
						builder.setLength(0);
						if(isFaileUpload.equals("0")){
							myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
							isFaileUpload="1";
						}
					}

					@Override
					public void onProgress(long currentSize, long totalSize) {
						// Progress values are copied to fields and read on the main thread by
						// showImageProcess through UPDATE_IMAGE_CODE.
						currentProcress = (int) currentSize;
						countProcress = (int) totalSize;
						myhandler.sendEmptyMessage(UPDATE_IMAGE_CODE);
					}
				});
	        }
			return builder.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	/**异步更新UI消息*/
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_UPLOAD_SUCCESS: //说明图片全部成功
				showProgressDialog.dismiss();
				saveData();
				break;
			case IMAGE_UPLOAD_FAIL:
				Util.toast("图片上传失败！");
				showProgressDialog.dismiss();
				break;
			case UPDATE_IMAGE_CODE:
				showImageProcess();
				break;
			default:
				break;
			}
		}
	};
	/** 保存退出时的输入内容 */
	protected void onSaveInstanceState(Bundle outState) {
		Bundle mBundle=new Bundle();
		content = getEditText(R.id.et_content);
		// Everything goes under the "state" key, which onCreate reads back; nothing is saved when
		// the text is null.
		if(content!=null){
			mBundle.putString("text", content);
			// The camera's file, which a screen rebuilt during the capture reads back.
			if (pictrueFile != null) {
				mBundle.putString("picture", pictrueFile.getPath());
			}
			outState.putBundle("state", mBundle);
		}
		LogUtil.d("onSaveInstanceState",outState.toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the version key plus the class name, and onPause ends the same page
		// name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(FeedItem feedItem) {
		if(feedItem!=null){
			String path=feedItem.getImgPath();
			LogUtil.d("app","path="+path+",Bimp.tempSelectBitmapList.size()="+Bimp.tempSelectBitmapList.size());
			if(!TextUtils.isEmpty(path)){
				if(Bimp.tempSelectBitmapList.size()==1){
					ImageItem imageItem=Bimp.tempSelectBitmapList.get(0);
					imageItem.setImagePath(path);
				}else if(Bimp.tempSelectBitmapList.size()==0){
					 ImageItem takePhoto = new ImageItem();
					 takePhoto.setImagePath(path);
					 Bimp.tempSelectBitmapList.add(takePhoto);
				}
			}
		}
	}
	/** 打开相机 */
	public void openCamera(Context context) {
		// Closes the shared CameraManager instance before starting CameraActivity.
		CameraManager.getInst().close();
		Intent it = new Intent(context, CameraActivity.class);
		context.startActivity(it);
	}
	/**显示上传图片进度*/
    private void showImageProcess(){
    	// Shows byte progress of the current upload with a label naming the image number held in
    	// currentIndex.
    	showProgressDialog.setImagesProcress(countProcress, currentProcress,"正在上传第"+currentIndex+"张图片");
    }
}
