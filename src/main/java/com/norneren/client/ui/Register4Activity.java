/*
 * Completes the new account's profile with a name, an optional photo and an address. A photo comes
 * from the gallery or the camera, goes through a 1:1 crop, and is saved as a JPEG named after the
 * mobile number in the app's photo directory. The address is chosen in two steps: a province list,
 * then a city list. Their result codes set the address button's text. doNext checks the name and
 * runs SendDataTask in the background. That task uploads the photo if one was cropped, then sends
 * the profile, and passes the server's reply to hand as a what=2 Message. doResult returns 100
 * when the reply code is "0", and the earlier screens use that to close.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class Register4Activity extends LemiActivity implements View.OnClickListener {
	
	private String TAG = Register4Activity.class.getSimpleName();
	
	/**
	 * Request codes for the photo steps. NONE equals the platform's cancelled result code and is
	 * compared with resultCode, not with the request code.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 10;// 拍照
	public static final int PHOTOZOOM = 20; // 缩放
	public static final int PHOTORESOULT = 30;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	
	private ImageView newphoto;
	private int WIDTH = 300;
	/**
	 * Name of the full-size camera image under the photo directory. It is set when the camera is
	 * chosen, read when the capture returns, and deleted after cropping.
	 */
	private String captureFilename;
	private String ctype = "1";// 默认类型为1
	/**
	 * Set once a cropped photo has been saved, which makes doAdd upload it. It is cleared after
	 * any upload attempt, so a later submission uploads again only if a new photo is cropped.
	 */
	private boolean isPhotoUpdate = false;
	private String uname;
	private String pid;
	private String pname;
	private String cityid;
	private String cname;
	
	
    /** Imageloader */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** Image options to show image options */
	private DisplayImageOptions options;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register4);
        setBackEvent();
        initView();
        initImageOptions();
        
    }
    
    private void initImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer())
				.showStubImage(R.drawable.my_default_photo).showImageForEmptyUri(R.drawable.my_default_photo)
				.showImageOnFail(R.drawable.my_default_photo) // resource or drawable
				.build();
	}
    private void initView(){
    	findViewById(R.id.btn_next).setOnClickListener(this);
    	findViewById(R.id.newphoto).setOnClickListener(this);
    	findViewById(R.id.et_address).setOnClickListener(this);
    	newphoto=(ImageView)findViewById(R.id.newphoto);
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.newphoto:
				openMenu();
				break;
			case R.id.et_address:
				selectAddress();
				break;
			case R.id.btn_next:
				doNext();
				break;
		}
	}
	
	private void selectAddress() {
		Intent intent = new Intent(this, ProvinceActivity.class);
		intent.putExtra("All", false);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);  
	}
	
	private void openMenu(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setTitle("请选择")
			.setSingleChoiceItems(new String[] { "从相片中导入", "现在拍照" }, 0,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						dialog.dismiss();
						// The gallery choice uses request code PHOTOZOOM, so onActivityResult
						// passes the picked image straight to the crop step.
						Intent intent = new Intent(Intent.ACTION_PICK,null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intent, Register4Activity.PHOTOZOOM);
					} else {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The file name joins the mobile number and a millisecond timestamp, so
						// repeated shots get separate files.
						captureFilename = getIntent().getStringExtra("mobile") + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(getApp().getPHOTO_PATH(), captureFilename)));
						startActivityForResult(intent, Register4Activity.PHOTOHRAPH);
						dialog.dismiss();
					}
					dialog.dismiss();
				}
	})
	.setNegativeButton("取消", null)
	.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled child ends here, including a crop that was backed out of or an address
		// list that was left.
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null)
			return;
		// 从相册导入
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Because return-data is true, the crop screen returns the bitmap in the data
				// extra. It is shown and written as JPEG at quality 75 to mobile.jpg, the same
				// path doAdd uploads.
				Bitmap photo = extras.getParcelable("data");
				newphoto.setImageBitmap(photo);
				try {
					FileOutputStream out = new FileOutputStream(getApp().getPHOTO_PATH()+ "/" + getIntent().getStringExtra("mobile") + ".jpg");
					photo.compress(Bitmap.CompressFormat.JPEG,75, out);
				} catch (Exception e) {
					showDialogOne(this, "提示信息", "保存头像文件失败");
					LogUtil.d("qqt", "error", e);
				}
				isPhotoUpdate = true;
				// Only the full-size camera image is removed. The cropped file stays for the
				// upload.
				if (captureFilename != null) {// 删除拍照的原图
					try {
						File file = new File(getApp().getPHOTO_PATH(),captureFilename);
						if (file.exists()) {
								file.delete();
						}
					} catch (Exception ex) {
						LogUtil.d("qqt", "delfile error", ex);
					}
				}
			}
		}
		// The address steps are matched on result code for any request. 105 from the province list
		// opens the city list with its pid, and 107 from the city list sets the button text and
		// the application's address to the city name.
		if(105 ==resultCode){
			pid =data.getStringExtra("pid");
			pname =data.getStringExtra("pname");
			Intent intent = new Intent(this, CityActivity.class);
			intent.putExtra("pid", pid);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);  
		}
		if(107 == resultCode){
			cityid =data.getStringExtra("cid");
			cname =data.getStringExtra("cname");
			Button address = (Button)findViewById(R.id.et_address);
			address.setText(cname);
			getApp().setAddress(cname);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri) {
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
	private void doNext(){
		hideSoftInputView();
		
		uname = getEditText(R.id.et_name);
		
		// The name is the only required field. The photo and address can be left empty.
		if (Util.isBlank(uname)){
			showDialogOne(this, "提示信息", "请输入您的名字");
		}else{
				
			if (checkNetState()) {
				showProgress(true);
				new SendDataTask().execute();
			}
		}
	}
	
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Only type 1 does any work. The no-argument constructor keeps that default, and any other
		 * value makes the task return without sending.
		 */
		private int cmdType = 1; 
		
		public SendDataTask(){	
		}
		
		public SendDataTask(int cmdType){
			this.cmdType = cmdType;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (1 == cmdType) {
					doAdd();
				}
			}catch(Exception ex) {
				LogUtil.d("callout", "send", ex);
			}
			return null;
		}
	}
	
	private void doAdd() {
		// The same path where onActivityResult saves the cropped photo.
		String filename = getApp().getPHOTO_PATH() + "/" + getIntent().getStringExtra("mobile") + ".jpg";
		String url = "";
		// url stays empty when no new photo was cropped, and it becomes null if the upload fails.
		if (isPhotoUpdate) {
    		url = uploadFile(filename, "http://files.example/app/servlet/FileUpload?mtype=c&cid=" + getIntent().getStringExtra("mobile") + "&tid=0");
			LogUtil.d("my save image", "ave photo url=" + url);
			isPhotoUpdate = false;
		}
		final Message mess = hand.obtainMessage();
		// doResult acts only on what 2.
		mess.what = 2;
		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", getIntent().getStringExtra("mobile"));
		req.put("uname", uname);
		req.put("ctype", ctype);
		req.put("photourl", url);
		req.put("address", ((Button)findViewById(R.id.et_address)).getText().toString());
		String content = null;
		try {
    		// If the call throws, content stays null, and doResult shows the save-failed dialog.
    		content = sendRequestToServer(this,req);
		} catch (Exception ex) {
    		LogUtil.d("lemi", "domodify", ex);
		}
		mess.obj = content;
		hand.sendMessage(mess);
	}
	
	private void doResult(Message msg) {
		showProgress(false);
		if (msg != null && msg.what == 2) {
			if (msg.obj == null) {
				showDialogOne(this, "提示信息", "保存操作失败！");
			} else {
    		try {
				JSONObject jo = new JSONObject((String) msg.obj);
				// Success sets result 100, which makes Register3Activity return the password and
				// close in turn.
				if ("0".equals(jo.getString("code"))) {
					hideImm();
					showToast(getApplicationContext(), "完成注册");
					Intent i = new Intent();
					this.setResult(100, i);
					finish();
				} else {
					LogUtil.d("msg", jo.toString());
					String code = jo.getString("code");
					LogUtil.d("msg", "code:" + code);
					showDialogOne(this, "提示信息", "保存操作失败！");
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", TAG, ex);
			}
			}
		}
	}
	
    public String uploadFile(String photoPath, String postUrl) {
    	String photoUrl = null;
		File f = new File(photoPath);

		// Returns null when the file is missing or the post throws. Otherwise it returns whatever
		// the post returns.
		if (!f.exists()) {
				LogUtil.d(TAG, photoPath + " not found");
		} else {
				LogUtil.d(TAG, "upload start");
				try {
					File file = new File(photoPath);
					String RequestURL = postUrl;
					FormFile formfile = new FormFile(
							file.getName(), 
							file,
							"image",
							"application/octet-stream");

					SocketHttpRequester sh = new SocketHttpRequester();

					photoUrl = sh.post(RequestURL, formfile);

					LogUtil.d(TAG, "upload success,url=" + photoUrl);
		} catch (Exception e) {
						LogUtil.d(TAG, "upload error");
						LogUtil.d("mx", e);
				}
				LogUtil.d(TAG, "upload end");
		}
		return photoUrl;
    }
    
	/**
	 * Runs on the main thread, so doResult can update the views that the background task cannot.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);
			} catch (Exception ex) {
				LogUtil.d("qqt", "login act handle", ex);
			}
		}
	};

	
}
