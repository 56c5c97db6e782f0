/*
 * Lets the user edit one child's profile, which arrives as a ChildBean extra. onCreate wires the
 * views, then fetchData loads the record with a cmd "12" / action "5" query, and showData fills
 * the views and the address and coordinate fields. The location and photo pickers report back
 * through onActivityResult, which updates those same fields or crops and stores a new avatar. Save
 * and "more setting" both run checkData, then doModify; if the avatar changed, doModify uploads it
 * to OSS and only then calls saveData, which sends a cmd "12" / action "3" request. doResult
 * copies the saved values into the ChildBean and the app's stored child, then closes the screen or
 * opens BindLocDvicesActivity, depending on flag.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.Res;
import cc.leme.jf.client.ui.CropImageActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改亲友信息
 */
public class ModifyChildrenInfoActivity extends LemiActivity implements
		View.OnClickListener {

	/**
	 * Used as the log tag, and prefixed with UmengEventKey.mxVersion to name the analytics page in
	 * onResume and onPause.
	 */
	private String TAG = ModifyChildrenInfoActivity.class.getSimpleName();
	
	/**
	 * Coordinates and addresses are kept as strings. showData fills them from the server record,
	 * onActivityResult replaces them with picker results, and doSave sends whatever they hold at
	 * save time.
	 */
	private String mHomey;//家庭y
	private String mHomex;//家庭x
	private String mSchoolx; //学校X
	private String mSchooly;//学校y
	private String mHomeAddress;//家庭地址
	private String mSchoolAddres;//学校地址
	private ImageView newphoto;
	private EditText mNickName, mSchoolNum, mInterest, mPhoneNum;
	private TextView mSchoolLoc, mHomeLoc, mBirthday,mGender,mSave,mMoreSetting;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private String url;

	/**
	 * NONE is also compared against resultCode in onActivityResult; 0 is Activity.RESULT_CANCELED,
	 * so cancelled pickers are ignored. PHOTOZOOM is 2, the same literal request code used when
	 * the album is launched.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	/**
	 * Set when the camera is launched. onActivityResult uses it to find the captured file, and
	 * deletes that file once a crop has been stored.
	 */
	private String captureFilename;

	private File imageFile;
	private String mNewPhotoFilename;
	/**
	 * Set true once a cropped avatar has been written to disk. doModify checks it to decide
	 * whether to upload, and the upload success callback resets it so a second save does not
	 * upload again.
	 */
	private boolean isPhotoUpdate = false;
	private ChildBean childBean;
	private String currChildTid;
	private MyOSSUtil myOSSUtil;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_deputy);
		Res.init(this);
		initView();
		myOSSUtil = new MyOSSUtil(getApplicationContext());

		childBean = (ChildBean) getIntent().getSerializableExtra("childBean");
		if (childBean == null) {
			Util.showToast(ModifyChildrenInfoActivity.this,
					getResources().getString(R.string.failed_to_get_the_child_information));
		} else {
			initSelectPictureDialog();
			setBackEvent();
			initData();
			initClick();
			setChildPhoto();
			initPickTime();
			if(checkNetState())
			fetchData();
		}

	}

	private void initView() {
		newphoto = (ImageView) findViewById(R.id.newphoto);
		mNickName = (EditText) findViewById(R.id.deputy_name);
		mGender = (TextView) findViewById(R.id.tv_gender);
		mBirthday = (TextView) findViewById(R.id.tv_birthday);
		mSchoolLoc = (TextView) findViewById(R.id.tv_school_loc);
		mHomeLoc = (TextView) findViewById(R.id.tv_home_loc);
		mSchoolNum = (EditText) findViewById(R.id.et_school_num);
		mInterest = (EditText) findViewById(R.id.et_interest);
		mPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		mMoreSetting = (TextView) findViewById(R.id.tv_more_setting);
		mSave = (TextView) findViewById(R.id.save);
	}
	
	private TimePickerView pvTime;
	@SuppressLint("SimpleDateFormat")
	private void initPickTime() {
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if (date.getTime() > System.currentTimeMillis()) {
					Util.toast(getResources().getString(R.string.date_of_birth_can_not_be_in_the_day_after));
				}else{
					mBirthDayDate = getTime(date);
					mBirthday.setText(getResources().getString(R.string.date_of_birth)+"："+"  "+mBirthDayDate);
				}
			}
		});

	}

	/**
	 * Treats both null and the text "null" (in any case) as having no photo; otherwise it loads
	 * the small-size variant of the URL into the avatar view.
	 */
	private void setChildPhoto() {
		url = childBean.getPhotourl();
		if (url != null
				&& !"null".equalsIgnoreCase(url)) {
			ImageLoader.getInstance().displayImage(
					Util.getSmallPath(url, null), newphoto, options);
		}
	}

	
	private void initClick() {
		newphoto.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mBirthday.setOnClickListener(this);
		mSchoolLoc.setOnClickListener(this);
		mHomeLoc.setOnClickListener(this);
		mMoreSetting.setOnClickListener(this);
		mSave.setOnClickListener(this);
	}

	/**
	 * mkdir creates only one level, so the folder named by the cid is made only if the photo
	 * directory itself already exists.
	 */
	private void initData() {
		options = ImageUtil.initImageOptions(null, 0);
		currChildTid = childBean.getTid();
		File d = new File(getApp().getPHOTO_PATH() + File.separator + getApp().getCid());
		if (!d.exists()) {
			d.mkdir();
		}
		imageFile = new File(d, currChildTid + ".jpg");
	}
	
	private SelectPictureDialog selectPictureDialog ;
	/**
	 * The album path clears the shared static Bimp selection and limits it to one picture. It uses
	 * request code 2 (PHOTOZOOM), so onActivityResult reads the first selected path. The camera
	 * path names its output cid plus a 17-digit timestamp down to the millisecond, plus ".jpg",
	 * inside the photo directory.
	 */
	private void initSelectPictureDialog(){
		selectPictureDialog = new SelectPictureDialog(this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			
			public void selectPhotoCallback() {
				Bimp.tempSelectBitmapList.clear();
				Bimp.max = 0;
				Intent intent = new Intent(ModifyChildrenInfoActivity.this, AlbumActivity.class);
				intent.putExtra("selectMax", 1);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}
			
			public void photographCallback() {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				captureFilename = getApp().getCid()
						+ Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
				cameraIntent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(getApp().getPHOTO_PATH(),
								captureFilename)));
				startActivityForResult(cameraIntent, PHOTOHRAPH);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newphoto:// 修改头像
			selectPictureDialog.show();
			break;
		case R.id.save:
			flag = false;
			checkData();
			break;
		case R.id.tv_gender:// 修改性别
			// Gender toggles between the two sex string resources; text matching neither, for
			// example a raw value from the server, is left unchanged.
			if (mGender.getText().equals(getResources().getString(R.string.sex_women))) {
				mGender.setText(getResources().getString(R.string.sex_man));
			} else if (mGender.getText().equals(getResources().getString(R.string.sex_man))) {
				mGender.setText(getResources().getString(R.string.sex_women));
			}
			break;
		case R.id.tv_birthday:// 修改出生日期
			pvTime.show();
			break;
		case R.id.tv_school_loc:// 学校所在
			// Half-second taps are ignored: a tap passes only if at least 1000 ms have gone by
			// since clickTime. Because clickTime starts at 0, the first tap always passes. The
			// home branch shares clickTime, so tapping one address blocks the other for about a
			// second.
			long currentTime = System.currentTimeMillis(); 
	        if (currentTime - clickTime >= 1000) { 
	        	clickTime = currentTime;
	        	Intent i = new Intent(this, SOSOLocationActivity.class);// 跳转到搜搜地图设置sos号码地址界面
				i.putExtra("locate", "1");
				i.putExtra("isSetSOS", true);
				// Saved coordinates are passed on only when x is non-null, not "null", and longer
				// than one character. For example, "" or "0" opens the map with no preset point,
				// while the address text is always passed. Results return with request code 12 for
				// school and 11 for home.
				if(!(mSchoolx==null || "null".equals(mSchoolx) || mSchoolx.length()<=1)){
					i.putExtra("x", mSchoolx);
					i.putExtra("y", mSchooly);
				}
				i.putExtra("address", mSchoolLoc.getText().toString());
				startActivityForResult(i, 12);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
	        }
			break;
		case R.id.tv_home_loc:// 家庭所在
			long homeCurrentTime = System.currentTimeMillis(); 
	        if (homeCurrentTime - clickTime >  1000) { 
	        	clickTime = System.currentTimeMillis();
	        	Intent i2 = new Intent(this, SOSOLocationActivity.class);// 跳转到搜搜地图设置sos号码地址界面
				i2.putExtra("locate", "1");
				i2.putExtra("isSetSOS", true);
				if(!(mHomex==null || "null".equals(mHomex) || mHomex.length()<=1)){
					i2.putExtra("x", mHomex);
					i2.putExtra("y", mHomey);
				}
				i2.putExtra("address", mHomeLoc.getText().toString());
				startActivityForResult(i2, 11);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
			break;
		case R.id.tv_more_setting:// 更多
			flag = true;
			checkData();
			break;
		default:
			break;
		}
	}
	/**
	 * The first empty field gets a toast and stops the save. The progress dialog is shown only
	 * when all three checks pass, and it is hidden later by the upload failure callback or the
	 * save callbacks.
	 */
	private void checkData() {
		if(Util.isBlank(mNickName.getText().toString().trim())){
			Util.toast(getResources().getString(R.string.the_name_has_not_written_Oh));
			mNickName.requestFocus();
		}else if(Util.isBlank(mSchoolLoc.getText().toString().trim())){
			Util.toast(getResources().getString(R.string.location_of_the_school_has_not_written_Oh));
		}else if(Util.isBlank(mHomeLoc.getText().toString().trim())){
			Util.toast(getResources().getString(R.string.home_ocation_is_not_written_Oh));
		}else{
			Util.showProgress(this, getResources().getString(R.string.saving_information), false);
			doModify();
		}
	}

	/**
	 * The object key is cid plus a millisecond timestamp plus ".jpg", under "headphoto/".
	 * mNewPhotoFilename is set to the public URL before the upload so that saveData sends it. The
	 * uploaded file is the cid+tid JPEG written in onActivityResult after cropping. On failure
	 * only the progress dialog is hidden and nothing is saved.
	 */
	private void doModify() {
		if (isPhotoUpdate) {
			//OSS云服务器上传
			String filename = getApp().getPHOTO_PATH() + "/"
					+ getApp().getCid()
					+ currChildTid
					+ ".jpg";
			String key = getApp().getCid()+Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
			mNewPhotoFilename = "http://img.childapp.example/headphoto/" + key;
			LogUtil.d(TAG, "头像路径=="+mNewPhotoFilename);
			LogUtil.d(TAG, "文件路径=="+imageFile.getAbsolutePath());
			myOSSUtil.uploadToOSS("headphoto/" + key, filename);
			myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
				
				public void onSuccess() {
					isPhotoUpdate = false;
					saveData();
				}
				
				public void onProgress(long currentSize, long totalSize) {
					
				}
				
				@Override
				public void onFailure() {
					Util.hideProgress();
					Util.toast(getString(R.string.upload_picture_failed));
				}
				
			});
		} else {
			saveData();
		}
	}
	
	private String mBirthDayDate;	
	private String mBirthDayTime;	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE) {
			return;
		}
		if(resultCode == 5){
			finish();//子页面返回5时关闭本界面
		}
		
		if (requestCode == 11) {
			mHomeAddress = data.getStringExtra("location");
			mHomex = data.getStringExtra("x");
			mHomey = data.getStringExtra("y");
			mHomeLoc.setText(mHomeAddress);
		}else if(requestCode == 12){
			mSchoolAddres = data.getStringExtra("location");
			mSchoolx = data.getStringExtra("x");
			mSchooly = data.getStringExtra("y");
			mSchoolLoc.setText(mSchoolAddres);
		}else {
			if (requestCode == PHOTOHRAPH) {
				File file = new File(getApp().getPHOTO_PATH(), captureFilename);
				if (file.exists()) {
					// 对图片进行裁剪处理
					cropPhoto(file.getAbsolutePath());
				}
			}

			if (requestCode == PHOTOZOOM) {
				if (Bimp.tempSelectBitmapList.size() > 0){
					cropPhoto(Bimp.tempSelectBitmapList.get(0).getImagePath());
				}
			}
			
			if (requestCode == PHOTORESOULT) {
				if (data == null) {
					return;
				}
				// The crop screen returns the image as JPEG-decodable bytes. It is shown at once,
				// re-encoded at quality 75 to the cid+tid file that doModify uploads, and the
				// camera original is then removed.
				byte[] mContent = data.getByteArrayExtra("croppedImage");
				if (mContent == null) {
					return;
				} else {
					Bitmap photo = BitmapFactory.decodeByteArray(mContent, 0,
							mContent.length);
					if (photo != null) {
						newphoto.setImageBitmap(photo);
						try {
							FileOutputStream out = new FileOutputStream(getApp()
									.getPHOTO_PATH()
									+ "/"
									+ getApp().getCid()
									+ currChildTid
									+ ".jpg");
							photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
						} catch (Exception e) {
							showDialogOne(ModifyChildrenInfoActivity.this,getResources().getString(R.string.prompt_information),getResources().getString(R.string.failed_to_save_image_file));
							LogUtil.d("qqt", "error", e);
						}
						isPhotoUpdate = true;
						if (captureFilename != null) {
							try {
								File file = new File(getApp().getPHOTO_PATH(),captureFilename);
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception e) {
								LogUtil.d("qqt", "delfile error", e);
							}
						}
					}
				}
			}
			// Reached only for codes other than 11 and 12; those two return without calling the
			// superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/**
	 * Asks the system crop action for a square 1:1 crop scaled to 147 by 147 pixels, with the
	 * bitmap returned in the result intent under request code PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 147);
		intent.putExtra("outputY", 147);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Sends the file as a multipart field named "image". It returns null when the file is missing
	 * or the post throws; otherwise it returns the string from SocketHttpRequester.post.
	 */
	public String uploadFile(File file, String urlpath) {
		String result = null;
		if (!file.exists()) {
			LogUtil.d(TAG, file.getAbsolutePath() + " not found");
		} else {
			LogUtil.d(TAG, "upload start");
			try {
				FormFile formfile = new FormFile(file.getName(), file, "image",
						"application/octet-stream");
				SocketHttpRequester sh = new SocketHttpRequester();
				result = sh.post(urlpath, formfile);
				LogUtil.d(TAG, "upload success,url=" + result);
			} catch (Exception e) {
				LogUtil.d(TAG, "upload error");
				LogUtil.d("mx", e);
			}
			LogUtil.d(TAG, "upload end");
		}
		return result;
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}
	/**
	 * Key code 4 is KeyEvent.KEYCODE_BACK. It finishes with result 3 and the launching intent,
	 * clears the image memory cache, and returns true to consume the key; other keys go to the
	 * superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag=false;
		if(4 == keyCode){
			setResult(3,getIntent());
			finish();
			imageLoader.clearMemoryCache();
			flag=true;
		}else{
			flag=super.onKeyUp(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * The progress dialog is hidden on both outcomes. Errors are only logged, so the fields stay
	 * empty until the user types them.
	 */
	private void fetchData() {
		Util.showProgress(ModifyChildrenInfoActivity.this, getResources().getString(R.string.querying_data), false);
		JSONObject jo = doQuery().getJsonObject();
		LogUtil.d(TAG, jo.toString());

		JsonObjectRequest req = new JsonObjectRequest(
				"http://www.childapp.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jo) {
						LogUtil.d(TAG, jo.toString());
						Util.hideProgress();
						showData(jo);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						Util.hideProgress();
						LogUtil.d(TAG, arg0);
					}
				});
		getApp().addToRequestQueue(req);
	}

	public JsonRequest doQuery() {
		JsonRequest jo = new JsonRequest();
		jo.put("cmd", "12");
		jo.put("action", "5");
		jo.put("tid", currChildTid);
		jo.put("cid", getApp().getCid());
		return jo;
	}
	
	@SuppressWarnings("unused")
	private void showData(JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				for (int i = 0; currChildTid!= null && i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					if (currChildTid.equals(json.optString("tid"))) {
						mSchoolNum.setText(json.optString("stuNo"));
						String nameString = json.optString("nickname");
						mNickName.setText(nameString);
						if(nameString.length()<=6){
							mNickName.setSelection(nameString.length());
						}
						mSchoolLoc.setText(json.optString("schooladdress"));
						mHomeLoc.setText(json.optString("homeaddress"));
						mPhoneNum.setText(json.optString("tmobile"));
						mBirthDayTime = json.optString("birthday");
						mBirthday.setText(getResources().getString(R.string.date_of_birth)+"："+mBirthDayTime);
						if (Util.isBlank(json.optString("sex"))) {
							mGender.setText(getResources().getString(R.string.sex_women));
						}else {
							mGender.setText(json.optString("sex"));
						}
						mInterest.setText(json.optString("interest"));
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
				showDialogOneWithClose(ModifyChildrenInfoActivity.this,getResources().getString(R.string.prompt_information),getResources().getString(R.string.query_student_card_information_fails));
			}
		} catch (Exception e) {
			LogUtil.d("lemi", "qry call out", e);
		}

	}
	
	/**
	 * Formats a date as four-digit year, two-digit month and two-digit day joined by hyphens; a
	 * new formatter is made on each call.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Shared by both address buttons for debouncing; 0 lets the first tap through.
	 */
	long clickTime = 0;// 连续点击事件处理
	
	/**
	 * On success, if the app's current child has this tid, its photo URL is updated at once;
	 * doResult then checks the reply code. A network error only hides the progress dialog.
	 */
	private void saveData() {
		JSONObject jo = doSave().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		MyRequest.requestPost("http://www.childapp.example/jsonclient", jo, TAG, new VolleyInterface() {

			public void onMySuccess(JSONObject jo) {
				LogUtil.d(TAG, jo.toString());
				Util.hideProgress();
				if (getApp().getCurChild().getTid().equals(currChildTid))
					getApp().getCurChild().setPhotourl(mNewPhotoFilename);
				doResult(jo);
			}

			public void onMyError(VolleyError arg0) {
				LogUtil.d(TAG, arg0.toString());
				Util.hideProgress();
			}
		});
	}

	/**
	 * photourl is either the URL loaded by showData or the new OSS URL from doModify. The birthday
	 * comes from the picker if one was chosen this session, else the server value.
	 */
	private JsonRequest doSave() {
		JsonRequest jo = new JsonRequest();
		jo.put("cmd", "12");
		jo.put("action", "3");
		jo.put("tid", currChildTid);
		jo.put("cid", getApp().getCid());
		jo.put("photourl", mNewPhotoFilename);
		jo.put("stuName", mNickName.getText().toString().trim());
		jo.put("sex", mGender.getText().toString().trim());
		if(mBirthDayDate == null){
			jo.put("birthday", mBirthDayTime);
		}else{
			jo.put("birthday", mBirthDayDate);
		}
		jo.put("schooladdress", mSchoolAddres);
		jo.put("homeaddress", mHomeAddress);
		jo.put("stuNo", mSchoolNum.getText().toString().trim());
		jo.put("interest", mInterest.getText().toString().trim());
		jo.put("tmobile", mPhoneNum.getText().toString().trim());
		jo.put("schoolx", mSchoolx);
		jo.put("schooly", mSchooly);
		jo.put("homex", mHomex);
		jo.put("homey", mHomey);
		return jo;
	}

	/**
	 * True when "more setting" started the save; doResult then opens device binding instead of
	 * going back.
	 */
	private boolean flag = false;
	/**
	 * Code "0" means the save succeeded. The bean is then updated, it replaces the app's current
	 * child when the tid matches, it is stored through updateChild, and a home-update broadcast is
	 * sent. The activity result is 3 when the screen was opened with the "photo" extra "3",
	 * otherwise 1.
	 */
	private void doResult(JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				Toast.makeText(ModifyChildrenInfoActivity.this, getResources().getString(R.string.save_information_successfully),Toast.LENGTH_SHORT).show();
				childBean.setNickname(mNickName.getText().toString().trim());
				childBean.setPhotourl(mNickName.getText().toString().trim());
				childBean.setNickname(mNickName.getText().toString().trim());
				childBean.setPhotourl(mNewPhotoFilename);
				childBean.setTmobile(mPhoneNum.getText().toString().trim());
				childBean.setSchoolx(mSchoolx);
				childBean.setSchooly(mSchooly);
				childBean.setSchooladdress(mSchoolAddres);
				childBean.setHomex(mHomex);
				childBean.setHomey(mHomey);
				childBean.setHomeaddress(mHomeAddress);
				if (getApp().getCurChild().getTid().equals(currChildTid))
					getApp().setCurChild(childBean);
				getApp().updateChild(childBean);
				Intent intent1 = new Intent("com.norneren.client.new_home_update_child_action");
				ModifyChildrenInfoActivity.this.sendBroadcast(intent1);
				String getIntent = getIntent().getStringExtra("photo");
				if(getIntent!=null&&"3".equals(getIntent)) {
					setResult(3);
				}else {
					setResult(1);
				}
				Util.showToast(ModifyChildrenInfoActivity.this, getResources().getString(R.string.save_success));
				if(flag){//点击更多设置
					// An empty ChildBean is posted on EventBus in both branches. The
					// device-binding screen is opened with request code 5, and a result of 5 from
					// it closes this screen in onActivityResult.
					EventBus.getDefault().post(new ChildBean());
					Intent i = new Intent(ModifyChildrenInfoActivity.this, BindLocDvicesActivity.class);
					startActivityForResult(i,5);
					overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
				}else{
					EventBus.getDefault().post(new ChildBean());
					onBackPressed();
				}
		       
			} else {
				Toast.makeText(ModifyChildrenInfoActivity.this, getResources().getString(R.string.failed_to_save_information),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.d("lemi", "qry call out", e);
		}

	}
	@Override
	protected void onResume() {
		// Page start and end use the same name, mxVersion+TAG, so each onResume is matched by
		// onPause.
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
	    MobclickAgent.onResume(this); //统计时长 
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * CropImageActivity receives the source path as "image" and replies under PHOTORESOULT with
	 * the bytes in "croppedImage".
	 */
	public void cropPhoto(String filePath) {
		Intent cropIntent = new Intent(this, CropImageActivity.class);
		cropIntent.putExtra("image", filePath);
		startActivityForResult(cropIntent, PHOTORESOULT);
	}
	
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	
}
