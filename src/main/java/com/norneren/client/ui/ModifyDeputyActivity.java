/*
 * Edits the current child's record (number, name, class, school, phone, home and school locations
 * and a photo). On creation it shows the stored photo and asks the server (cmd 12, action 1) for
 * the record, filling the form, photo and location fields from the entry whose tid matches. A
 * photo change goes through the gallery or the camera, then a square crop, and the cropped bitmap
 * is written to a per-child JPEG. Saving runs a background task that uploads that JPEG if it
 * changed, then posts to a Handler on the main thread. That Handler sends the action 3 save
 * request and, on success, copies the values into the current child and closes the screen.
 */
package com.norneren.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.app.activity.SOSOLocationActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyDeputyActivity extends LemiActivity implements OnClickListener {	
	private String TAG = ModifyDeputyActivity.class.getSimpleName();
	private DisplayImageOptions options;//设置图片显示相关参数
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Tid of the app's current child, read once in onCreate; it keys the query, the save, the
	 * upload URL and the local photo file name.
	 */
	private String currChildTid ;
	
	private ImageView newphoto;
	/**
	 * Cropped photo stored as PHOTO_PATH/cid/tid.jpg; written in onActivityResult and read by the
	 * upload in doModify.
	 */
	private File imageFile;
	/**
	 * Set when a cropped photo is written; doModify uploads only while it is true and clears it
	 * after a successful upload.
	 */
	private boolean isPhotoUpdate = false;
	
	/**
	 * Equals Activity.RESULT_CANCELED (0), so onActivityResult compares result codes with it to
	 * drop cancelled results; the next three are request codes for camera, gallery and crop.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	
    /**定位SOS**/
    private String mSchoolx;
    /**
     * Location text and x/y strings for school and home, filled from the fetched record or from
     * the picker (request codes 12 and 11) and sent as they are in doSave.
     */
    private String mSchooly;
    private String mSchoolAddres;
    private String mHomex;
    private String mHomey;
    private String mHomeAddress;
    
	/**
	 * Camera output file name inside PHOTO_PATH; kept so the result handler can crop the shot and
	 * then delete it.
	 */
	private String captureFilename;
	/**
	 * Photo URL sent as photourl on save: the fetched one, replaced by the upload result when a
	 * new photo goes up.
	 */
	private String mNewPhotoFilename;
	
	/**
	 * Created on the main thread with the activity, so doModify can post from the AsyncTask worker
	 * and have doResult(Message) run on the UI thread; exceptions there are logged and dropped.
	 */
	private Handler hand = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg); 
            try{
            	doResult(msg);
            }catch(Exception ex){
                LogUtil.d("qqt","login act handle",ex);
            }
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_deputy_info);
		initImageOptions();
		currChildTid = getApp().getCurChild().getTid();
		
		newphoto = (ImageView) findViewById(R.id.newphoto);
	    // File.mkdir creates only the cid folder, not any missing parent of it.
	    File appDir = new File( getApp().getPHOTO_PATH() + File.separator + getApp().getCid());
        if (!appDir.exists()) {
        	appDir.mkdir();
        }
        // One file per child, so each new crop overwrites the previous local copy.
        imageFile = new File(appDir,currChildTid+".jpg");
        
        setSaveEvent();
		
		setPhotoMenuEvent();
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 3 is also what the hardware back key returns, so the caller sees
				// both exits alike.
				setResult(3, getIntent());
				finish();
			}
		});
	    
	    // 初始化定位按钮
        initView();
        //加入手势监控，返回功能
        setGuestureEvent(this, R.id.parentframe);
        setGuestureEvent(this, R.id.linearLayoutmain);
	    
	    String url = getApp().getCurChild().getPhotourl();
	    // The literal string "null" is treated like a missing URL.
	    if(url != null && !"null".equalsIgnoreCase(url)){
	        ImageLoader.getInstance().displayImage(url , newphoto, options);
	    }
	    
	    if(checkNetState()) {
		    fetchData();
	    }
	 }

    /** 查询当前选中成员的基本信息 **/
	private void fetchData(){
	    showProgress(true);
        // Posts the action 1 query map as JSON; the reply goes to showData, while an error only
        // hides the progress indicator and is logged.
        JSONObject json = doQuery().getJsonObject();
        LogUtil.d(TAG, json.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient", json,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.d(TAG, response.toString());
                    showProgress(false);
                    showData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    LogUtil.d(TAG, error);
                }
        });
        
        getApp().addToRequestQueue(req);
	}
	
    /** 保存当前成员的基本信息 **/
    private void saveData(){
        showProgress(true);
        // Runs after any photo upload has finished, so photourl already holds the new URL; the
        // reply goes to doResult(JSONObject).
        JSONObject json = doSave().getJsonObject();
        LogUtil.d(TAG, json.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient", json,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.d(TAG, response.toString());
                    showProgress(false);
                    doResult(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    LogUtil.d(TAG, error);
                }
        });
        
        getApp().addToRequestQueue(req);
    }
	
    private void initImageOptions(){
        // Caches in memory and on disk, and lets EXIF orientation rotate the decoded image.
        options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    }
    
    	
	private void setSaveEvent() {
		Button save = (Button)findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 统计保存按钮点击
				MobclickAgent.onEvent(ModifyDeputyActivity.this, UmengEventKey.grow_set_editChild_save);
				// 检查亲友名
				if(Util.isBlank(getEditText(R.id.deputy_name))) {
					showDialogOne(ModifyDeputyActivity.this,"提示信息","请输入您的名字");
					return;
				}
				// 最终检查是否网络可连接
	            if(checkNetState()) {
	                // Progress stays visible through the upload and the save request; it is hidden
	                // by the save reply, its error, or message 4.
	                showProgress(true);
	                // Any type other than "1" runs doModify, so "3" starts the upload-then-save
	                // path.
	                new SendDataTask("3").execute();
	            }
			}
		});
		
	}
	
	
	/**
	 * Keeps the blocking upload off the main thread; results reach the UI only through the
	 * messages doModify posts to hand.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		private String opertype;

		public SendDataTask(String opertype) {
			this.opertype = opertype;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if ("1".equals(opertype)) {
					doQuery();
				}  else{
					doModify();
				}
			} catch (Exception ex) {
				LogUtil.d("callout", "send", ex);
			}

			return null;
		}
	}
	
	/**
	 * 查询当前选中成员的基本信息
	 */
	public JsonRequest doQuery() {
		hand.obtainMessage().what = 1;
		// Request map for cmd 12 action 1, naming the child by tid and the account by cid;
		// fetchData serialises it.
		JsonRequest map = new JsonRequest();
		map.put("cmd", "12");
		map.put("action", "1");
		map.put("tid", currChildTid);
		map.put("cid", getApp().getCid());
		return map;
	}
	
	/**
	 * Runs on the worker thread. Message 3 means go on to save and is sent at once when no new
	 * photo is pending; message 4 stops the save.
	 */
	private void doModify(){
		Message mess = hand.obtainMessage();
		mess.what = 3;	
		
		if(isPhotoUpdate){
			// Blocking multipart upload of the cropped JPEG; the URL carries cid and tid.
			String url = uploadFile(
				imageFile,
				"http://files.example/app/servlet/FileUpload?mtype=t&cid=" + getApp().getCid() + "&tid=" + currChildTid);
			// A failed upload saves nothing: the old photo stays and the next save tries again.
			if (url == null) {
				mess.what = 4;
			} else {
				mNewPhotoFilename = url;
				getApp().getCurChild().setPhotourl(mNewPhotoFilename);
				// Cleared only after success, so a later save does not upload the same file again.
				isPhotoUpdate =false;
			}
		}
		hand.sendMessage(mess);
	}
	
	/**
	 * 保存当前成员的基本信息
	 */
	private JsonRequest doSave() {
		// Form fields are read at send time, while photo and location values come from the fields
		// set by showData, the picker or the upload.
		JsonRequest map = new JsonRequest();
		map.put("cmd", "12");
		map.put("action", "3");
		map.put("tid", currChildTid);
		map.put("cid", getApp().getCid());
		map.put("stuNo", getEditText(R.id.deputy_number));
		map.put("stuName", getEditText(R.id.deputy_name));
		map.put("class", getEditText(R.id.deputy_class));
		map.put("school", getEditText(R.id.deputy_school));
		map.put("tmobile", getEditText(R.id.deputy_phone));
		map.put("photourl", mNewPhotoFilename);
		map.put("schooladdress", mSchoolAddres);
		map.put("schoolx", mSchoolx);
		map.put("schooly", mSchooly);
		map.put("homeaddress", mHomeAddress);
		map.put("homex", mHomex);
		map.put("homey", mHomey);
		
		return map;
	}
	
	/**
	 * Runs on the main thread via hand: 3 sends the save request, 4 hides progress and reports
	 * failure, and any other code does nothing.
	 */
	private void doResult(Message msg){
		if(msg.what == 3){
			saveData();
		} else if (msg.what == 4) {
			showProgress(false);
			Toast.makeText(this, "保存信息失败", Toast.LENGTH_SHORT).show();
		}
	}
   /**
    * 保存成员信息,解析返回的内容
    * @param jo
    */
    private void doResult(JSONObject jo) {
        try {
            // Code "0" means success; any other code shows the failure toast, and JSON errors are
            // logged.
            if ("0".equals(jo.getString("code"))) {
                Toast.makeText(this, "保存信息成功", Toast.LENGTH_SHORT).show();
                
                // Mirrors the saved values into the app's current child object and persists it
                // through updateChild, so other screens see them without a refetch.
                getApp().getCurChild().setNickname(getEditText(R.id.deputy_name));
                getApp().getCurChild().setPhotourl(mNewPhotoFilename);
                getApp().getCurChild().setTmobile(getEditText(R.id.deputy_phone));
                
                getApp().getCurChild().setSchoolx(mSchoolx);
                getApp().getCurChild().setSchooly(mSchooly);
                getApp().getCurChild().setSchooladdress(mSchoolAddres);
                getApp().getCurChild().setHomex(mHomex);
                getApp().getCurChild().setHomey(mHomey);
                getApp().getCurChild().setHomeaddress(mHomeAddress);
                
                getApp().updateChild(getApp().getCurChild());
                // A caller that passes photo "3" gets result 3 and a plain finish; otherwise
                // result 1 is set, a ChildBean event is posted on EventBus and the screen closes
                // through onBackPressed.
                if(getIntent().getStringExtra("photo").equals("3")){
                	setResult(3);
					finish();
                }else{
                	setResult(1);
                	EventBus.getDefault().post(new ChildBean());
                	onBackPressed();
                }
            } else {
                Toast.makeText(this, "保存信息失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

	/**
	 * 解析成员信息
	 * 
	 * @param jo
	 */
	private void showData(JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
		        // Only the body entry whose tid equals the current child's fills the form; a null
		        // tid skips the loop, and if several entries match, the last one wins.
		        for (int i = 0; currChildTid != null && i < ja.length(); i++) {
		            JSONObject json = ja.getJSONObject(i);
		            if(currChildTid.equals(json.optString("tid")))
		            {
		            	setItemText(R.id.deputy_number, json.optString("stuNo"));
			            setItemText(R.id.deputy_name, json.optString("stuName"));
				        setItemText(R.id.deputy_class, json.optString("class"));
		            	setItemText(R.id.deputy_school, json.optString("school"));
		            	setItemText(R.id.deputy_phone, json.optString("tmobile"));
		            	setItemText(R.id.btn_deputy_home, json.optString("homeaddress"));
		            	setItemText(R.id.btn_deputy_school, json.optString("schooladdress"));
		            	
		            	// Kept so that a save without edits sends back the same photo and
		            	// locations.
		            	mNewPhotoFilename = json.optString("photourl");
		            	mSchoolAddres = json.optString("schooladdress");
		            	mSchoolx = json.optString("schoolx");
		            	mSchooly = json.optString("schooly");
		            	mHomeAddress = json.optString("homeaddress");
		            	mHomex = json.optString("homex");
		            	mHomey = json.optString("homey");
		            }
		        }
				
			} else {
				showDialogOneWithClose(this, "提示信息", "查询学生证信息失败");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	private void setPhotoMenuEvent() {
		ImageView btn = (ImageView)findViewById(R.id.newphoto);
		
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openMenu();
			}
		});
	}

	private void openMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择")
				.setSingleChoiceItems(new String[] { "从相片中导入", "现在拍照" },
						0, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Choice 0 is the gallery, 1 the camera; both lead into
								// startPhotoZoom.
								if (which == 0) {
									// 调用相册功能
									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								} else {
									// 调用相机功能，保存相片地址
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The cid plus a timestamp down to milliseconds keeps each
									// capture name distinct.
									captureFilename = getApp().getCid() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
									// With EXTRA_OUTPUT the camera writes the full image to this
									// file.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getApp().getPHOTO_PATH(), captureFilename)));
									startActivityForResult(intent, PHOTOHRAPH);
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result (code 0) is ignored for every request.
		if(resultCode == NONE)
            return;
		// 11 and 12 are the home and school picker codes set in onClick; the picker returns
		// location text and x/y as string extras.
		if(requestCode==11){
			mHomeAddress = data.getStringExtra("location");
        	mHomex = data.getStringExtra("x");
        	mHomey = data.getStringExtra("y");
        	setItemText(R.id.btn_deputy_home, mHomeAddress);
    	} else if(requestCode==12){
    		mSchoolAddres = data.getStringExtra("location");
        	mSchoolx = data.getStringExtra("x");
        	mSchooly=data.getStringExtra("y");
        	setItemText(R.id.btn_deputy_school, mSchoolAddres);
    	} else {
		
		// The camera wrote to captureFilename and may return null data, so cropping starts from
		// that file before the null check below.
		if (requestCode == PHOTOHRAPH) {
            File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
			startPhotoZoom(Uri.fromFile(picture));
		}
		
		if (data == null){
			return;
		}else {
			if (requestCode == PHOTOZOOM) {
				// A gallery pick returns the chosen image's URI, which goes straight to the crop
				// step.
				startPhotoZoom(data.getData());
	
			}else if (requestCode == PHOTORESOULT) {// 处理结果
				Bundle extras = data.getExtras();
				if (extras != null) {
					// return-data was requested, so the cropped 147×147 bitmap arrives in the data
					// extra.
					Bitmap photo = extras.getParcelable("data");
					newphoto.setImageBitmap(photo);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(imageFile);
						// JPEG at quality 75 overwrites the child's local photo, which doModify
						// uploads on the next save.
						photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
					} catch (Exception e) {
						showDialogOne(this, "提示信息", "保存头像文件失败");
						LogUtil.d("qqt","error",e);
					} 
					isPhotoUpdate = true;
					// Deletes the full-size camera shot; exists() covers the case where an earlier
					// crop already removed it.
					if (captureFilename != null){
						try
						{
							File file = new File(getApp().getPHOTO_PATH(),captureFilename);
							if(file.exists()){
								file.delete();
							}
						}catch (Exception e){
							LogUtil.d("qqt","delfile error",e);
						}
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
	}

	// 裁剪照片
	public void startPhotoZoom(Uri uri) {

		// Asks for a 1:1 crop scaled to 147×147 and returned inline as a bitmap; the result comes
		// back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 147);
		intent.putExtra("outputY", 147);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

    /**
	 * 上传文件
	 * 
	 * @param picture
	 * @param urlpath
	 * @return
	 */
	public String uploadFile(File picture, String urlpath) {
		// Returns null when the file is missing or the post throws; otherwise whatever
		// SocketHttpRequester.post returns, which doModify stores as the photo URL.
		String jo = null;
		if (picture.exists() == false) {
			LogUtil.d(TAG, picture.getAbsolutePath() + " not found");
			return jo;
		}
		LogUtil.d(TAG, "upload start");
		String urlString = urlpath;
		try {
			FormFile formfile = new FormFile(picture.getName(), picture, "image", "application/octet-stream");
			SocketHttpRequester sh = new SocketHttpRequester();
			jo = sh.post(urlString, formfile);
			LogUtil.d(TAG, "upload success,url=" + jo);
		} catch (Exception e) {
			LogUtil.d(TAG, "upload error");
			LogUtil.d("mx",e);
		}
		LogUtil.d(TAG, "upload end");
		return jo;
	}
	
	public void onBackPressed(){
		super.onBackPressed();
		// Stops pending image loads once the screen starts closing.
		imageLoader.stop();
	}
	
	public boolean onKeyUp(int keycode,KeyEvent event){
        switch(keycode)
        {
        // Matches the back arrow (result 3 with the launching intent), then clears the image
        // memory cache; returning true consumes the key.
        case KeyEvent.KEYCODE_BACK:
        	setResult(3, getIntent());
			finish();
			imageLoader.clearMemoryCache();
			return true;
        }

        return super.onKeyUp(keycode, event);
    }

    private void initView(){
    	findViewById(R.id.btn_deputy_home).setOnClickListener(this);
    	findViewById(R.id.btn_deputy_school).setOnClickListener(this);
    }
    
	@Override
	public void onClick(View view){

		// Both location buttons open the same picker with locate "1" and isSetSOS; they differ
		// only in request code and in which coordinates they pass.
		Intent intent = new Intent(this, SOSOLocationActivity.class);
        intent.putExtra("locate","1");
        intent.putExtra("isSetSOS", true);
        int requestCode=0;
        switch (view.getId()) {
            case R.id.btn_deputy_home:
                requestCode=11;
                // Coordinates are preset only when not null, not "null" and longer than one
                // character, so a stored "0" opens the picker with no preset.
                if(mHomex!=null&&!"null".equals(mHomex)&&mHomex.length()>1)
                {
                    intent.putExtra("x", mHomex);
                    intent.putExtra("y", mHomey);
                }
                break;
            case R.id.btn_deputy_school:
                requestCode=12;
                if(mSchoolx!=null&&!"null".equals(mSchoolx)&&mSchoolx.length()>1)
                {
                    intent.putExtra("x", mSchoolx);
                    intent.putExtra("y", mSchooly);
                }
                break;
        }
        // The request code routes the result to the home or school branch of onActivityResult.
        startActivityForResult(intent,requestCode);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session timing is paired with onPause, and each resume also logs the
		// edit-screen event.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(ModifyDeputyActivity.this, UmengEventKey.grow_set_editChild);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
