/*
 * Form screen that creates a new event or edits an existing one, collecting its theme, start, end
 * and sign-up deadline times, province and city, address, price, sign-up limit, details and up to
 * nine photos, then posting them all as one JSON command. onCreate wires the views and pickers.
 * QueryDataTask fills the region picker from the local database, and in edit mode fetchData loads
 * the record that showData copies into the fields and photo grid. On send, checkData validates and
 * splits the photos into remote URLs and local files; local files go through UploadFileTask, whose
 * callbacks post to myhandler, which calls save so doAdd can build the request. Selected photos
 * live in the shared static Bimp.tempSelectBitmapList and Bimp.max, which every exit path clears.
 */
package com.norneren.client.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.custom.dialog.ShowProgressDialog;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.CityBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.ProvinceBean;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SOSOLocationActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布详情
 *
 */
public class PublishDetailActivity extends LemiActivity implements View.OnClickListener {
	private static String TAG = PublishDetailActivity.class.getSimpleName();
	/**
	 * Static, so one dialog is shared across instances; showMyProgress creates it lazily, and
	 * hideMyProgress and onDestroy null it so the next show builds one for the current window.
	 */
	private static ProgressDialog pd = null;
	private EditText mTheme, mLocation, mMoney, mSignupNum, mContent;
	private TextView mTitle, mStartTime, mEndTime, mCloseSignup, mPlace, mSave;
	/**
	 * Accumulates the ';'-joined photo URLs: UploadFileTask writes the newly uploaded URLs first,
	 * then doAdd appends the already-remote ones; it is reset before each send path fills it.
	 */
	private StringBuilder builder = new StringBuilder();
	private ImageView mLoc, mBack;
	private XGridView noScrollgridview;
	private GridAdapter adapter;
	public static Bitmap bimap;
	private File pictrueFile;
	/**
	 * Coordinates returned by the location screen, handed back to it the next time it is opened so
	 * it can start from the previous spot.
	 */
	private String x, y;
	private String mAddress;

	private SelectPictureDialog selectPictureDialog;
	private ShowProgressDialog showProgressDialog;
	
	private View parentView;

	// 时间选择类型
	private String type;
	// 主题
	private String theme;
	/**
	 * Record id, set from the extras only in edit mode; doQuery sends it to load the record and
	 * doAdd sends it with action "10".
	 */
	private String id;
	private String content;
	private String pid;
	/**
	 * Raw picker dates used only for the ordering checks in onTimeSelect; the formatted m*Text
	 * strings are what checkData validates and doAdd sends.
	 */
	private Date mStartDate;
	private Date mEndDate;
	private Date mCloseDate;
	
	// 起止时间
	private String mStartText;
	private String mEndText;
	private String mCloseText;
	private String url;

	/**
	 * Message codes that UploadFileTask's callbacks send to myhandler so their results are handled
	 * on the main thread.
	 */
	private static final int IMAGE_UPLOAD_SUCCESS = 0x1001;
	private static final int IMAGE_UPLOAD_FAIL = 0x1002;
	private static final int ADD_GROWTH_SUCCESS = 0x1003;
	private static final int SHOW_UPLOAD_STATUS = 0x1004;
	private MyOSSUtil myOSSUtil;
	/**
	 * Byte counts from the latest onProgress callback, read by showImageProcess for the progress
	 * bar.
	 */
	private int currentProcress = 0, countProcress = 0;
	/**
	 * "0"/"1" flag so the failure toast is posted only once per upload batch, even when several
	 * files fail.
	 */
	private String isFaileUpload = "0";
	/**
	 * Starts at 1 and goes up by one per successful upload; with 3 files it reaches 4 after the
	 * third success, and 4 - 1 == 3 triggers IMAGE_UPLOAD_SUCCESS.
	 */
	private int currentIndex = 1;
	/**
	 * Progress text picked in getIntentData and shown by save while the request is in flight.
	 */
	private String showTitle = "";

	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_UPLOAD_SUCCESS:
				showProgressDialog.dismiss();
				save();
				break; 
			case SHOW_UPLOAD_STATUS:
				showImageProcess();
				break;
			case IMAGE_UPLOAD_FAIL:
				Util.toast(getString(R.string.upload_picture_failed));
				showProgressDialog.dismiss();
				break;
			case ADD_GROWTH_SUCCESS:
				Util.toast(getString(R.string.publish_activity_success));
				break;
			}
		}
	};

	/**
	 * Order matters: initView must run before getIntentData, which writes mTitle and mMoney; the
	 * pickers, dialogs and grid are set up before any network loading can fill them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.more_publish_detail, null);
		setContentView(parentView);
		Res.init(this);

		initView();
		myOSSUtil = new MyOSSUtil(getApplicationContext());
		getIntentData();
		
		// Without a theme extra the send button is relabelled "完成".
		if (theme == null) {
			mSave.setText("完成");
		}

		// Restores the details text that onSaveInstanceState stored under "state"/"text"; no other
		// field is saved.
		if (savedInstanceState != null) {
			Bundle bundle = savedInstanceState.getBundle("state");
			if (bundle != null) {
				content = bundle.getString("text");
				if (mContent != null) {
					mContent.setText(content);
				}
			}
		}

		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.addphoto);

		initPickerTime();
		initClickEvent();
		initDialog();
		initScrollowView();

		// Both loads run only when the network check passes; a non-null "update" extra marks edit
		// mode and triggers loading the existing record.
		if (checkNetState()) {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getString("update") != null) {
				id = bundle.getString("id");
				fetchData();
			}
			new QueryDataTask().execute();
		}
	}

	private void initView() {
		noScrollgridview = (XGridView) findViewById(R.id.noScrollgridview);
		mSave = (TextView) findViewById(R.id.activity_selectimg_send);
		mCloseSignup = (TextView) findViewById(R.id.tv_publish_close_time);
		mStartTime = (TextView) findViewById(R.id.tv_start_time);
		mEndTime = (TextView) findViewById(R.id.tv_end_time);
		mPlace = (TextView) findViewById(R.id.tv_place);
		mLoc = (ImageView) findViewById(R.id.iv_loc);
		mBack = (ImageView) findViewById(R.id.back);
		mSignupNum = (EditText) findViewById(R.id.et_publish_num);
		mTheme = (EditText) findViewById(R.id.et_publish_theme);
		mLocation = (EditText) findViewById(R.id.et_publish_loc);
		mContent = (EditText) findViewById(R.id.et_content);
		mMoney = (EditText) findViewById(R.id.et_publish_money);
		mTitle = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * Chooses the progress message by whether the "update" extra is empty, and disables the price
	 * field when it is present; the "type" extra becomes themeType, sent as "ptid".
	 */
	private void getIntentData() {
		showTitle = getIntent().getStringExtra("update");
		if (TextUtils.isEmpty(showTitle)) {
			showTitle = "正在修改活动,请稍后~";
		} else {
			showTitle = "正在发表活动,请稍后~";
			mMoney.setEnabled(false);
		}
		
		themeType = getIntent().getStringExtra("type");
		theme = getIntent().getStringExtra("theme");
		mTitle.setText(theme);
	}

	/**
	 * Removing pending messages stops upload callbacks that arrive after finish from calling save
	 * or touching dialogs of a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while the request is running.
	 */
	private void showMyProgress(String message) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * Nulling after cancel makes the next showMyProgress build a fresh dialog.
	 */
	private void hideMyProgress() {
		if (pd != null && pd.isShowing()) {
			pd.cancel();
			pd = null;
		}
	}

	/**
	 * The message includes currentIndex, the number of the file now being uploaded.
	 */
	private void showImageProcess() {
		String txt = String.format(getString(R.string.upload_image_please_wait_moment), currentIndex);
		showProgressDialog.setImagesProcress(countProcress, currentProcress, txt);
	}

	/**
	 * The grid shows the selected photos plus a trailing add cell: a tap on the position equal to
	 * the list size opens the picture-source dialog, and any other tap opens GalleryActivity with
	 * that index as "ID".
	 */
	private void initScrollowView() {
		// Transparent selector, so cells show no highlight when pressed.
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideSoftInputView();
				if (position == Bimp.tempSelectBitmapList.size()) {
					hideSoftInputView();
					selectPictureDialog.show();
				} else {
					Intent intent = new Intent(PublishDetailActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	private void initClickEvent() {
		mBack.setOnClickListener(this);
		mPlace.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mCloseSignup.setOnClickListener(this);
		mSave.setOnClickListener(this);
	}

	/**
	 * The album choice opens AlbumActivity, and the camera choice goes through photo(), whose
	 * result arrives in onActivityResult under TAKE_PICTURE.
	 */
	private void initDialog() {
		selectPictureDialog = new SelectPictureDialog(this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			@Override
			public void selectPhotoCallback() {
				Intent intent = new Intent(PublishDetailActivity.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}
			
			@Override
			public void photographCallback() {
				photo();
			}
		});
		
		showProgressDialog = new ShowProgressDialog(this);
	}

	// 时间选择器
	private TimePickerView pvTime;
	// 地点选择
	private OptionsPickerView pvOptions;
	private ArrayList<ProvinceBean> provinces = new ArrayList<>();
	private ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<>();
	private String themeType;
	private String cityid;
	private List<String> urlList = new ArrayList<>();
	private ArrayList<String> paths;

	private void initPickerTime() {
		// 地点选择器
		pvOptions = new OptionsPickerView<CityBean>(this);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes provinces and option2 indexes that province's city list, so
				// both lists must be filled in matching order (QueryDataTask does this); the
				// chosen ids are kept for doAdd.
				String tx = "活动地点 :  " + provinces.get(options1).getPickerViewText() + options2Items.get(options1).get(option2).getPickerViewText();
				pid = provinces.get(options1).getId();
				cityid = options2Items.get(options1).get(option2).getId();
				mPlace.setText(tx);
			}
		});
		
		mLoc.setOnClickListener(this);
		// One time picker serves all three time fields; onClick sets type before showing it so the
		// callback knows which field to fill.
		pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Rules: the end time must be strictly after the start, and the sign-up deadline
				// must be at or before the start. On a violation the label is reset and the stored
				// text keeps its old value. Example: start 10:00, end 10:00 is rejected, while
				// deadline 10:00 is accepted because only start < deadline fails.
				if (type != null) {
					if (type.equals("1")) {
						// The date is stored before the comparison, so it is kept even when
						// rejected; checkData compares the text values again before sending.
						mStartDate = date;
						if (mEndDate != null) {
							if (mEndDate.getTime() <= mStartDate.getTime()) {
								Util.toast("结束时间要大于活动开始时间");
								mStartTime.setText("活动开始时间 :");
							} else {
								mStartText = getTime(date);
								mStartTime.setText("活动开始时间 :  " + mStartText);
							}
						} else {
							mStartText = getTime(date);
							mStartTime.setText("活动开始时间 :  " + mStartText);
						}
					} else if (type.equals("2")) {
						mEndDate = date;
						if (mStartDate != null) {
							if (mEndDate.getTime() <= mStartDate.getTime()) {
								Util.toast("结束时间要大于活动开始时间");
								mEndTime.setText("活动结束时间 :");
							} else {
								mEndTime.setText("活动结束时间 :  " + getTime(date));
								mEndText = getTime(date);
							}
						} else {
							mEndTime.setText("活动结束时间 :  " + getTime(date));
							mEndText = getTime(date);
						}
					} else if (type.equals("3")) {
						mCloseDate = date;
						if (mStartDate != null) {
							if (mStartDate.getTime() < mCloseDate.getTime()) {
								Util.toast("截止时间要小于或等于活动开始时间");
								mCloseSignup.setText("报名截止时间 :");
							} else {
								mCloseSignup.setText("报名截止时间 :  " + getTime(date));
								mCloseText = getTime(date);
							}
						} else {
							mCloseSignup.setText("报名截止时间 :  " + getTime(date));
							mCloseText = getTime(date);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			break;
		case R.id.activity_selectimg_send:
			hideSoftInputView();
			checkData();
			break;
		case R.id.iv_loc:
			Intent mIntent = new Intent(PublishDetailActivity.this, SOSOLocationActivity.class);
			mIntent.putExtra("locate", "1");
			mIntent.putExtra("isSetSOS", true);
			// Previous coordinates are passed only when x holds a real value: not null, not the
			// literal "null", and longer than one character.
			if (x != null && !"null".equals(x) && x.length() > 1) {
				mIntent.putExtra("x", x);
				mIntent.putExtra("y", y);
			}
			// The chosen address comes back in onActivityResult under SELECT_LOCATION.
			startActivityForResult(mIntent, SELECT_LOCATION);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.tv_start_time:
			hideSoftInputView();
			type = "1";
			pvTime.show();
			break;
		case R.id.tv_end_time:
			hideSoftInputView();
			type = "2";
			pvTime.show();
			break;
		case R.id.tv_publish_close_time:
			hideSoftInputView();
			type = "3";
			pvTime.show();
			break;
		case R.id.tv_place:
			hideSoftInputView();
			pvOptions.show();
			break;
		}
	}

	private static final int TAKE_PICTURE = 0x000001;
	public final int SELECT_LOCATION = 123;

	/**
	 * When external storage is mounted, the camera writes the full image to a timestamped temp
	 * file; otherwise no output is set and the camera returns only a thumbnail in the "data"
	 * extra, which onActivityResult falls back to.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			pictrueFile = new File(FileUtils.SDPATH, "temp_" + System.currentTimeMillis() + ".jpg");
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
		case SELECT_LOCATION:
			if (data != null) {
				x = data.getStringExtra("x");
				y = data.getStringExtra("y");
				mAddress = data.getStringExtra("detailaddress");
				if (mAddress != null) {
					mLocation.setText(mAddress);
				}
			}
			break;
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK; nine is the same photo cap the grid uses.
			if (Bimp.tempSelectBitmapList.size() < 9 && resultCode == -1) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm;
				ImageItem takePhoto = new ImageItem();

				// Prefers a scaled-down decode of the temp file, and only uses the thumbnail extra
				// when there is no file or storage is gone.
				if (pictrueFile != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					bm = FileUtils.getSmallBitmap(pictrueFile.getAbsolutePath());
				} else {
					bm = (Bitmap) data.getExtras().get("data");
				}

				// The bitmap is re-saved under a millisecond-timestamp name, the item points at
				// that copy, and the camera's temp file is deleted.
				FileUtils.saveBitmap(bm, fileName);

				if (bm.isRecycled()) {
					bm.recycle();
				}

				takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".jpg");
				if (pictrueFile != null) {
					FileUtils.deleteTempFile(pictrueFile.getAbsolutePath());
				}
				LogUtil.d(TAG, takePhoto.getImagePath());

				// The new item joins the shared list; the grid picks it up in onRestart through
				// adapter.update.
				Bimp.tempSelectBitmapList.add(takePhoto);
			}
			break;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles back on key release with the same cleanup as the back button, and returns true to
	 * consume the event.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Minute precision, seconds dropped; checkData passes this same pattern to compareTime, so the
	 * stored texts must stay in this format.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle bundle = new Bundle();
		content = mContent.getText().toString().trim();
		if (content != null) {
			bundle.putString("text", content);
			outState.putBundle("state", bundle);
		}
		LogUtil.d("onSaveInstanceState", outState.toString());
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			return "";
		}
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		adapter.update();
		super.onRestart();
	}

	/**
	 * Checks run in a fixed order and the first failure shows a toast and stops, so at most one
	 * message appears per tap.
	 */
	private void checkData() {
		if (Util.isBlank(mTheme.getText().toString().trim())) {
			Util.toast("活动主题还没写哦！");
			mTheme.requestFocus();
		} else if (Util.isBlank(mStartText)) {
			Util.toast("活动开始时间还没写哦！");
		} else if (Util.isBlank(mEndText)) {
			Util.toast("活动结束时间还没写哦！");
		} else if (Util.isBlank(mCloseText)) {
			Util.toast("活动截止时间还没写哦！");
		} else if (Util.isBlank(mPlace.getText().toString().trim())) {
			Util.toast("活动地点还没写哦！");
		} else if (Util.isBlank(mLocation.getText().toString().trim())) {
			Util.toast("具体位置还没写哦！");
		} else if (Util.containsEmojiOrIsEmpty(mContent.getText().toString().trim())) {
			Util.toast("活动详情为空或内容含有非法字符！");
		} else if (Util.isBlank(mMoney.getText().toString().trim())) {
			Util.toast("金额还没写哦！免费请填0");
		} else if (Util.isBlank(mContent.getText().toString().trim())) {
			Util.toast("请填写活动详情");
		} else if (Bimp.tempSelectBitmapList.size() <= 0) {
			Util.toast("至少要上传一张照片");
		} else if (Util.compareTime(mStartText, mEndText, "yyyy-MM-dd HH:mm") == 1) {
			Util.toast("活动结束时间应该大于活动开始时间。");
		} else if (Util.compareTime(mCloseText, mStartText, "yyyy-MM-dd HH:mm") == 1) {
			Util.toast("活动开始时间应该大于报名截止时间。");
		} else {
			// Items with pathType "1" are URLs already on the server (set by setImage) and go
			// straight into urlList; all others are local files that must be uploaded first.
			paths = new ArrayList<String>();
			urlList.clear();
			if (Bimp.tempSelectBitmapList.size() > 0) {
				for (ImageItem item : Bimp.tempSelectBitmapList) {
					if (item.pathType.equals("1")) {
						urlList.add(item.getImagePath());
					} else {
						paths.add(item.getImagePath());
					}
				}
			}
			// With no local files the request is sent at once with a cleared builder; otherwise
			// the upload dialog opens and save is triggered later by myhandler.
			if (paths == null || paths.size() == 0) {
				builder.setLength(0);
				save();
			} else {
				showProgressDialog.show();
				new UploadFileTask(paths).execute();
			}
		}
	}
	
	/**
	 * On success the response goes to doResult; on a network error only a toast is shown and the
	 * form stays filled, so the user can send again.
	 */
	private void save() {
		showMyProgress(showTitle);
		JSONObject request = doAdd().getJsonObject();
		LogUtil.d(TAG, request.toString());
		
		MyRequest.requestPost("http://www.app.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				hideMyProgress();
				doResult(response);
			}
			
			@Override
			public void onMyError(VolleyError error) {
				hideMyProgress();
				LogUtil.d(TAG, error);
				Util.toast(getString(R.string.exception_network));
			}
		});
	}

	/**
	 * Action "9" creates a record and "10" updates the one in id, chosen by whether the "update"
	 * extra exists.
	 */
	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		if (getIntent().getExtras().getString("update") == null) {
			req.put("action", "9");
		} else {
			req.put("id", id);
			req.put("action", "10");
		}

		// tid is the current child's tid unless there is no child or that tid is "0", in which
		// case the cid is used.
		if (LemiApp.getInstance().getCurChild() == null) {
			req.put("tid", LemiApp.getInstance().getCid());
		} else if ("0".equals(LemiApp.getInstance().getCurChild().getTid())) {
			req.put("tid", LemiApp.getInstance().getCid());
		} else {
			req.put("tid", LemiApp.getInstance().getCurChild().getTid());
		}

		req.put("cid", LemiApp.getInstance().getCid());
		req.put("name", mTheme.getText().toString().trim());
		req.put("starttime", mStartText);
		req.put("endtime", mEndText);
		req.put("apply_time", mCloseText);
		req.put("pid", pid);
		req.put("ptid", themeType);
		req.put("cityid", cityid);
		req.put("address", mLocation.getText().toString().trim());
		req.put("price", mMoney.getText().toString().trim());
		// The sign-up limit is optional and is sent only when not blank.
		if (!Util.isBlank(mSignupNum.getText().toString())) {
			req.put("enter_num", mSignupNum.getText().toString());
		}
		req.put("content", mContent.getText().toString().trim());
		// Existing URLs are appended after any uploaded ones with ';' separators; for example
		// builder "u1;u2" with urlList [r1] gives "u1;u2;r1", and an empty builder with [r1, r2]
		// gives "r1;r2".
		if (urlList.size() > 0) {
			for (String urlString : urlList) {
				if (builder.toString().equals("")) {
					builder.append(urlString);
				} else {
					builder.append(";");
					builder.append(urlString);
				}
			}
		}
		req.put("photourl", builder.toString());
		return req;
	}

	public void hideSoftInputView() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (manager != null) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}
	}

	/**
	 * Code "0" means success: the launching intent gets the end time and theme, result code 1 is
	 * set, and the shared photo state is cleared as on back. Any other code only shows a toast,
	 * and a missing field is only logged.
	 */
	private void doResult(JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				if (getIntent().getExtras().getString("update") != null) {
					Util.toast("发布修改成功");
				} else {
					Util.toast("发布活动成功，正在审核...");
				}
				Intent intent = getIntent();
				intent.putExtra("endtime", mEndText);
				intent.putExtra("theme", mTheme.getText().toString().trim());
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				PublicWay.activityList.clear();
				Bimp.tempSelectBitmapList.clear();
				Bimp.max = 0;
			} else {
				Util.toast("发布活动失败");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	/**
	 * Replaces the shared list with the ';'-separated URLs from the server, marking each pathType
	 * "1" so checkData keeps them as remote instead of re-uploading. Literal "null" entries are
	 * skipped, and a string of five characters or fewer counts as having no photos.
	 */
	private void setImage(String photo) {
		Bimp.tempSelectBitmapList.clear();
		if (photo != null && photo.length() > 5) {
			String[] imagePathArray = photo.split(";");
			for (String string : imagePathArray) {
				if (!string.equals("null")) {
					ImageItem item = new ImageItem();
					item.imagePath = string;
					item.pathType = "1";
					Bimp.tempSelectBitmapList.add(item);
				}
			}
		}
		adapter.loading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * Edit mode only: loads the record by id with action "5"; on failure a dialog is shown and the
	 * fields stay empty.
	 */
	private void fetchData() {
		// 显示进度条
		Util.showProgress(PublishDetailActivity.this, "正在查询数据...", false);
		
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		
		MyRequest.requestPost("http://www.app.example/jsonclient", request, "41", new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				Util.hideProgress();
				showData(response);
			}
			
			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				LogUtil.d(TAG, error);
				showDialogOneWithClose(PublishDetailActivity.this, "提示信息", "查询活动信息失败");
			}
		});
	}

	/**
	 * Unlike doAdd, this uses the current child's tid whenever a child is set.
	 */
	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "5");
		if (getApp().getCurChild() == null) {
			req.put("tid", getApp().getCid());
		} else {
			req.put("tid", getApp().getCurChild().getTid());
		}
		req.put("cid", getApp().getCid());
		req.put("id", id);
		return req;
	}

	/**
	 * 显示活动信息
	 * 
	 */
	protected void showData(JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				// Only the first element of "body" is used; any missing or mistyped field throws
				// into the catch below, leaving the remaining fields unset.
				JSONObject json = jo.getJSONArray("body").getJSONObject(0);
				themeType = json.optString("ptid");
				mTheme.setText(json.optString("name"));
				mTheme.setSelection(json.optString("name").length());

				pid = json.optString("provinceid");
				cityid = json.optString("cityid");

				// Province and city ids are turned into names through the local database, and the
				// city name is appended only when it differs from the province name.
				DBManager db = new DBManager(PublishDetailActivity.this);
				City province = db.queryCityById(pid);
				City city = db.queryCityById(cityid);
				db.closeDB();
				String place = "活动地点 :  ";
				if (province != null && province.getFname() != null) {
					place += province.getFname();
					if (city != null && city.getFname() != null) {
						if (!city.getFname().equals(province.getFname())) {
							place += city.getFname();
						}
					}
				}
				mPlace.setText(place);
				mLocation.setText(json.optString("address"));
				setImage((String) json.get("logo"));
				// A price of "免费" is shown as 0, matching what checkData asks for when an event is
				// free.
				if (json.optString("price").equals("免费")) {
					mMoney.setText("0");
				} else {
					mMoney.setText(json.optString("price"));
				}
				if (json.has("enter_num") && !json.optString("enter_num").equals("")) {
					// Values above 9999999 are shown as empty; a non-numeric value throws here and
					// ends the fill.
					if (Integer.valueOf(json.optString("enter_num")) > 9999999) {
						mSignupNum.setText("");
					} else {
						mSignupNum.setText(json.optString("enter_num"));
					}
				} else {
					mSignupNum.setText("");
				}
				mContent.setText(json.optString("content"));
				mStartTime.setText("活动开始时间 :  " + json.optString("time"));
				mEndTime.setText("活动结束时间 :  " + json.optString("endtime"));
				if (json.getString("apply_time") == null) {
					mCloseSignup.setText("报名截止时间 :  ");
				} else {
					mCloseSignup.setText("报名截止时间 :  " + json.optString("apply_time"));
				}
				// Filling the texts lets checkData pass without new picks, while the Date fields
				// stay null, so onTimeSelect skips its comparisons until a new date is chosen.
				mStartText = json.optString("time");
				mEndText = json.optString("endtime");
				mCloseText = json.optString("apply_time");
			} else {
				showDialogOneWithClose(PublishDetailActivity.this, "提示信息", "查询活动信息失败");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		private DisplayImageOptions options;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = Util.getListviewDisplayImageOptions();
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Photos plus one add cell, capped at nine: 3 photos give 4 cells, and 9 photos give 9
			// cells with no add cell.
			return (Bimp.tempSelectBitmapList.size() == 9) ? 9 : (Bimp.tempSelectBitmapList.size() + 1);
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Util.setImageViewWight(holder.image, 4, 1.0F);
			if (position == Bimp.tempSelectBitmapList.size()) {
				holder.image.setImageResource(R.drawable.addphoto);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// pathType "0" shows the item's in-memory bitmap, and "1" loads the remote URL
				// through ImageLoader with the list display options.
				String pathType = Bimp.tempSelectBitmapList.get(position).pathType;
				if ("0".equals(pathType)) {
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.image.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
				} else if ("1".equals(pathType)) {
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(Bimp.tempSelectBitmapList.get(position).getImagePath(), holder.image, options);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the thread that builds the adapter (the main thread), so notifyDataSetChanged
		 * runs there even though loading posts from a worker thread.
		 */
		Handler handler = new Handler() {
			@Override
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
		 * A worker steps Bimp.max up to the list size, posting a refresh on each step and a final
		 * one when they match; with max 0 and 3 photos that is three increments and four messages.
		 * The exit paths reset max to 0 so the next form counts from zero.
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

	/**
	 * Top-level regions (parent id "0") are read in the background; onPostExecute then reads each
	 * province's cities on the main thread, adding one list per province so the indices line up
	 * with provinces for the picker callback.
	 */
	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... param) {
			LogUtil.d(TAG, "query province");
			try {
				DBManager db = new DBManager(PublishDetailActivity.this);
				List<City> cities = db.queryCityByPid("0");
				db.closeDB();

				for (City c : cities) {
					ProvinceBean p = new ProvinceBean();
					p.setId(c.getId());
					p.setPname(c.getFname());
					provinces.add(p);
				}
			} catch (Exception ex) {
				LogUtil.d("province", "query db", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			for (ProvinceBean province : provinces) {
				try {
					DBManager db = new DBManager(PublishDetailActivity.this);
					ArrayList<CityBean> cities = new ArrayList<>();
					List<City> city = db.queryCityByPid(province.getId());
					for (City c : city) {
						CityBean cb = new CityBean();
						cb.setId(c.getId());
						cb.setCname(c.getFname());
						cities.add(cb);
					}
					db.closeDB();
					options2Items.add(cities);
				} catch (Exception ex) {
					LogUtil.d("City", "query db", ex);
				}

			}
			//二级联动效果
			pvOptions.setPicker(provinces, options2Items, true);
			//设置选择的单位
			pvOptions.setLabels(null, null, null);
			//设置选择的标题
			pvOptions.setTitle("选择城市");
			//循环
			pvOptions.setCyclic(false);
			//设置默认位置
			pvOptions.setSelectOptions(18, 2);
		}
	}

	/**
	 * For each local file, builds a remote name from the cid and a millisecond timestamp, appends
	 * its URL to builder, starts uploading a scaled copy and registers callbacks that report
	 * through myhandler.
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> path;

		public UploadFileTask(ArrayList<String> path) {
			this.path = path;
		}

		@Override
		protected String doInBackground(String... params) {
			builder.setLength(0);
			isFaileUpload = "0";
			currentIndex = 1;
			for (int i = 0; i < path.size(); i++) {
				url = null;
				String uploadPath = path.get(i);
				String captureFilename = getApp().getCid() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
				url = "http://img.app.example/activity/" + captureFilename;
				LogUtil.d(TAG, "头像路径==" + url);
				builder.append(url);
				// Separators go only between entries: 3 files give "a;b;c", and a single file
				// gives "a" with no separator.
				if (path.size() > 1) {
					if (i != path.size() - 1) {
						builder.append(";");
					}
				}
				myOSSUtil.uploadToOSS("activity/" + captureFilename, FileManagerUtil.getSmallImagePath(uploadPath));
				myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
					@Override
					public void onSuccess() {
						currentIndex++;
						if (currentIndex - 1 == path.size()) {
							myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
						}
					}

					@Override
					public void onFailure() {
						// Any failure empties the collected URLs and, guarded by isFaileUpload,
						// posts the failure message only once.
						builder.setLength(0);
						if (isFaileUpload.equals("0")) {
							myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
							isFaileUpload = "1";
						}
					}

					@Override
					public void onProgress(long currentSize, long totalSize) {
						// Sizes are narrowed to int for the progress bar and refreshed on the main
						// thread through SHOW_UPLOAD_STATUS.
						currentProcress = (int) currentSize;
						countProcress = (int) totalSize;
						myhandler.sendEmptyMessage(SHOW_UPLOAD_STATUS);
					}
				});
			}
			// The joined string is returned but onPostExecute ignores it; save is driven by
			// IMAGE_UPLOAD_SUCCESS instead.
			return builder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
