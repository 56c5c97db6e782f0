/*
 * Collects the first registration step (nickname, optional invite code, gender, birthday and
 * avatar) and forwards it to SelectLablesActivity, together with the mobile, password and type
 * taken from the launching intent. onCreate finds the views and sets the defaults, and onClick
 * then routes every tap. The next button validates the input. A non-empty invite code is checked
 * by the server (doInviteQuest, then showData) before doNext runs, while a blank one goes straight
 * to doNext. The avatar moves through a chain of activity results: pick (PHOTOZOOM) or capture
 * (PHOTOHRAPH) both lead to crop (PHOTORESOULT), whose bitmap is shown and saved. The picker
 * callback sets flag and birthday, which doNext reads; captureFilename is set before capture and
 * read when the result comes back.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.client.view.CircleImageView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RegisterActivity1 extends Activity implements View.OnClickListener {
	/**
	 * Used as the log tag and also passed to MyRequest.requestPost as the request tag.
	 */
	private static String TAG=RegisterActivity1.class.getSimpleName();
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	/**
	 * NONE is compared with resultCode and has the same value as Activity.RESULT_CANCELED, so a
	 * cancelled step is ignored.
	 */
	public static final int NONE = 0;
	/**
	 * The three request codes must stay distinct, because onActivityResult tells the capture, pick
	 * and crop steps apart only by these values.
	 */
	public static final int PHOTOHRAPH = 40;// 拍照
	public static final int PHOTOZOOM = 20; // 缩放
	public static final int PHOTORESOULT = 30;// 结果

	private EditText mNickName;
	private EditText mInviteCode;
	private View mDate;
	private Button man;
	private Button mWoman;
	private TextView mYear;
	private TextView mMonth;
	private TextView mDay;
	private TextView mNext;
	private CircleImageView mPhoto;
	private SelectPictureDialog selectPictureDialog;
	private String mobile;
	private String password;
	private String type;
	private TimePickerView pvTime;
	/**
	 * Stays false until the picker delivers a date; while false, doNext sends today's date instead
	 * of birthday.
	 */
	private boolean flag=false;
	private String birthday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		initView();
		// 将女生设置成默认选中
		mWoman.setSelected(true);
		// mobile is read without a hasExtra check, so it is null when missing; password and type
		// also stay null without their extras, and doNext forwards all three as they are.
		mobile = getIntent().getStringExtra("mobile");
		if(getIntent().hasExtra("password")){
			password = getIntent().getStringExtra("password");
		}
		if(getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		// initView must run before these calls, because they attach listeners to and write text
		// into the view fields it fills.
		initDate();
		initClick();
		initDialog();
		initPickTime();
	}

	private void initView() {
		mYear = (TextView) findViewById(R.id.tv_year1);
		mMonth = (TextView) findViewById(R.id.tv_month);
		mDay = (TextView) findViewById(R.id.tv_day);
		mDate = findViewById(R.id.ly_date);
		mNext = (TextView) findViewById(R.id.tv_next);
		mWoman = (Button) findViewById(R.id.btn_woman);
		man = (Button) findViewById(R.id.btn_man);
		mNickName = (EditText) findViewById(R.id.et_nickname);
		mInviteCode = (EditText) findViewById(R.id.et_invitecode);
		mPhoto = (CircleImageView) findViewById(R.id.iv_register_photo);
	}

	private void initDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat year = new SimpleDateFormat("yyyy");
		SimpleDateFormat month = new SimpleDateFormat("MM");
		SimpleDateFormat day = new SimpleDateFormat("dd");
		//获取日期，并把值设置给文本
		mYear.setText(year.format(new Date()));
		mMonth.setText(month.format(new Date()));
		mDay.setText(day.format(new Date()));
	}

	private void initClick() {
		mDate.setOnClickListener(this);
		man.setOnClickListener(this);
		mWoman.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mNext.setOnClickListener(this);
	}
	@SuppressLint("SimpleDateFormat")
	private void initPickTime(){
		//针对时间选取的选择器
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		//设置日期的时间区间
		pvTime.setRange(1901, 2099);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		//选择日期后执行的事件
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Marks that a real choice was made, then stores it as yyyy-MM-dd for doNext and
				// mirrors it into the three labels.
				flag=true;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				birthday=sdf.format(date);
				SimpleDateFormat year = new SimpleDateFormat("yyyy");
				SimpleDateFormat month = new SimpleDateFormat("MM");
				SimpleDateFormat day = new SimpleDateFormat("dd");
				//获取日期，并把值设置给文本
				mYear.setText(year.format(date));
				mMonth.setText(month.format(date));
				mDay.setText(day.format(date));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:// 跳转
			// The nickname is required after trimming. A blank invite code skips the server check;
			// a non-blank one must be exactly 6 characters long (only the length is checked, not
			// digits) before it is sent.
			if(!Util.isBlank(mNickName.getText().toString().trim())){
				if(Util.isBlank(mInviteCode.getText().toString().trim())){
					doNext();
				}else{
					if(mInviteCode.getText().toString().trim().length()==6){
					           doInviteQuest();
					}else{
						Util.toast("邀请码必须为6位数！");
						mInviteCode.requestFocus();
					}
				}
			}else{
				Util.toast("请添加你的昵称");
				mNickName.requestFocus();
			}
			break;
		case R.id.iv_register_photo:// 更换头像
			selectPictureDialog.show();
			break;
		case R.id.btn_woman:
			// The selected state is what doNext reads; the background and text color only mirror
			// it, so both buttons are updated on each tap to keep exactly one selected.
			man.setSelected(false);
			man.setBackgroundDrawable(null);
			man.setTextColor(this.getResources().getColor(R.color.login_input));
			mWoman.setSelected(true);
			mWoman.setTextColor(getResources().getColor(R.color.common_white));
			mWoman.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_gender_woman));
			break;
		case R.id.btn_man:
			man.setSelected(true);
			man.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_gender_man));
			man.setTextColor(getResources().getColor(R.color.common_white));
			mWoman.setTextColor(this.getResources().getColor(R.color.login_input));
			mWoman.setSelected(false);
			mWoman.setBackgroundDrawable(null);
			break;
		case R.id.ly_date:
			// Hides the keyboard first so it does not cover the date picker.
			Util.hideSoftInputView(this);
			pvTime.show();
			break;
		default:
			break;

		}
	}
    private void doInviteQuest(){
		// Registration continues only through showData on a successful response; a network error
		// just shows a toast, and the user stays on this screen.
		JSONObject request = this.doInvite().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://api.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showData(response.toString());
			}
            @Override
            public void onMyError(VolleyError error) {
            	LogUtil.d(TAG,error);
            	Util.toast("网络错误！");
			}
		});
    }
    /**
     * Builds the invite-check request from fixed cmd and action values, the app's cid and the same
     * trimmed code that onClick validated.
     */
    private JsonRequest doInvite(){
    	JsonRequest req=new JsonRequest();
    	req.put("cmd","13");
    	req.put("action","6");
    	req.put("cid", LemiApp.getInstance().getCid());
    	req.put("tid","0");
    	req.put("invitecode", mInviteCode.getText().toString().trim());
		return req;
    }
    protected void showData(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			// Only code "0" moves on to doNext. Code "1049" shows a not-found toast, any other
			// code does nothing, and a parse failure is only logged.
			if ("0".equals(jo.getString("code"))) {
				Util.toast("邀请码验证成功！");
				doNext();
			} else{
				if ("1049".equals(jo.getString("code"))) {
					Util.toast("邀请码不存在！");
				} 
				
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	/**
	 * Gathers the form for the next screen. The invite code is sent even when blank, and sex is
	 * "男" only if the man button is selected.
	 */
	private void doNext(){
		Intent intent = new Intent(this, SelectLablesActivity.class);
		intent.putExtra("nickname", mNickName.getText().toString().trim());
		intent.putExtra("mobile", mobile);
		intent.putExtra("password", password);
		intent.putExtra("type", type);
		intent.putExtra("invitecode",mInviteCode.getText().toString().trim());
		if (man.isSelected()) {
			intent.putExtra("sex", "男");
		} else {
			intent.putExtra("sex", "女");
		}
		if(flag){
			intent.putExtra("birthday", birthday);
		}else{
			//如果没有选择时间，采用今天日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String t=sdf.format(new Date());
			intent.putExtra("birthday",t);
		}
		
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	//初始化头像选择器
	private void initDialog() {
		// The gallery choice starts the pick with PHOTOZOOM, and the camera choice starts the
		// capture with PHOTOHRAPH; both results are routed to startPhotoZoom.
		selectPictureDialog = new SelectPictureDialog(this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {

			@Override
			public void selectPhotoCallback() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);

			}

			@Override
			public void photographCallback() {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				//拍照图片保存的文件名
				captureFilename = mobile + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(LemiApp.getInstance().getPHOTO_PATH(), captureFilename)));
				startActivityForResult(intent, PHOTOHRAPH);
			}
		});
	}

	/**
	 * Null until the first camera capture; it is read when the capture result arrives and when the
	 * crop result triggers deletion.
	 */
	private String captureFilename;

@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled step ends the avatar chain here.
		if (resultCode == NONE) {
			return;
		}

		// Handled before the data null check because a capture that writes to EXTRA_OUTPUT can
		// return no data intent; the photo is read from the file it named.
		if (requestCode == PHOTOHRAPH) {// 拍照
			File picture = new File(LemiApp.getInstance().getPHOTO_PATH(), captureFilename);
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null) {
			return;
		}

		// The gallery returns the chosen image URI in data, which is then cropped.
		if (requestCode == PHOTOZOOM) {// 缩放
			startPhotoZoom(data.getData());
		}

		// The crop returns the bitmap in the "data" extra because return-data was requested. The
		// bitmap is shown, then saved as JPEG at quality 75 to PHOTO_PATH/<mobile>.jpg, replacing
		// any earlier avatar file.
		if (requestCode == PHOTORESOULT) {// 结果
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				mPhoto.setImageBitmap(photo);
				// 把图片保存到本地
				try {
					FileOutputStream out = new FileOutputStream(LemiApp.getInstance().getPHOTO_PATH() + "/" + mobile + ".jpg");
					photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
				} catch (Exception e) {
					Util.toast("保存头像文件失败");
				}
				// Deletes only the temporary camera file; an image picked from the gallery is
				// never removed.
				if (captureFilename != null) {
					try {
						File file = new File(LemiApp.getInstance().getPHOTO_PATH(), captureFilename);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception ex) {
						LogUtil.d("qqt", "delfile error", ex);
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 147×147, with the bitmap returned in the result extras
		// rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 147);
		intent.putExtra("outputY", 147);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the start of the analytics page and logs the register event; onPause closes the
		// page with the matching calls.
		MobclickAgent.onPageStart(UmengEventKey.register);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.register);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.register);
		MobclickAgent.onPause(this);
	}
}
