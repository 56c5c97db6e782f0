/*
 * Lets the user compose and publish a post made of text, up to nine images, an optional nearby
 * place and one label, then optionally share it to QZone and WeChat Moments. The send button
 * checks the input against the post type, and UploadFileTask uploads each selected image through
 * MyOSSUtil while collecting their public URLs in builder. When every upload has reported success,
 * myhandler calls saveData, which posts the JSON built by doAdd; doResult and addSuccess then
 * handle the reply. The location client fixes position every 30 seconds, and each fix is
 * reverse-geocoded to rebuild the place list that the location picker indexes by selectPosition.
 * Selected images live in the static Bimp.tempSelectBitmapList, which is shared with the album and
 * gallery screens and is cleared only after a successful publish.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.GalleryActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.custom.dialog.ShowProgressDialog;
import com.norneren.client.home.bean.LabelBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LatLngUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 发布消息
 */
public class GrowupLogNewActivity extends LemiActivity {
	private String TAG = GrowupLogNewActivity.class.getSimpleName();

	private TextView btn_save;
	private GridAdapter adapter;
	private SelectPictureDialog selectPictureDialog;
	private ShowProgressDialog showProgressDialog;
	private View parentView;
	private final static int TAKE_PICTURE = 1;


	/**
	 * Built in addSuccess from the id the server returns; onResume reuses it when it starts the
	 * second share.
	 */
	private String shareUrl;

	/**
	 * Stays null until a label is preselected or clicked; doAdd falls back to "1" or "2" only
	 * while it is null.
	 */
	private String currentLabelId;
	private XGridView noScrollgridview;

	/**
	 * Assigned only after the location client has been started; the location listener reads this
	 * field each time it is called, not when it is registered.
	 */
	GeoCoder mSearch = null;
	private File photoFile;
	private String url;
	/**
	 * Holds the uploaded image URLs joined by ";" and is sent as "files". Whether it is empty also
	 * picks the fallback label in doAdd, and a failed upload empties it.
	 */
	private StringBuilder builder = new StringBuilder();
	LocationClient mLocClient;
	private String city;
	private String content;
	/**
	 * Place choices for the location picker. Index 0 is always the "do not display position"
	 * entry, and the other entries carry name, address, latitude and longitude as strings.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> paths;

	/**
	 * Set to "1" after the first upload failure so that IMAGE_UPLOAD_FAIL is posted only once per
	 * upload run.
	 */
	private String isFaileUpload = "0";
	private static final int IMAGE_UPLOAD_SUCCESS = 0x1001;  //图片上传成功
	private static final int IMAGE_UPLOAD_FAIL = 0x1002;    //图片上传失败
	private static final int ADD_GROWTH_SUCCESS = 0x1003;
	private static final int SHOW_UPLOAD_STATUS = 0x1004;

	private static final int UPDATE_PROCRESS = 0x1007;
    private static final int UPDATE_IMAGE_CODE = 0x1008;

	private MyOSSUtil myOSSUtil;
	private BDLocation mMyPosition;
	private LinearLayout show_label_linear;
	private CheckBox cb_share_qqzone;
	private CheckBox cb_share_wechat;
	private CheckBox cb_send_class_style;

	/**
	 * Index into data for the chosen place; 0 means no place, so doAdd sends no loc.
	 */
	private int selectPosition = 0;
	/**
	 * Static, so one dialog is reused across instances; showMyProgress creates it lazily, and it
	 * is set back to null when hidden or when the activity is destroyed.
	 */
	private static ProgressDialog pd;


	/**
	 * Comes from the intent extra. "0" to "3" select diary, honor, works and photo in doResult,
	 * and the value also drives the photo requirement, the preselected label and the share text.
	 */
	private String type = "";
	private String title = "";
	private TextView title_tv;
	private TextView currentTextview = null;
	private LabelClickListener labelClickListener = null;
	private List<LabelBean> labelList = new ArrayList<LabelBean>();

   private final int WHAT_SHARE_SUCCEE = 0x1005;
   private final int WHAT_SHARE_FAILD = 0x1006;
	private TextView lognew_location;

	/**
	 * currentIndex is the 1-based number of the image now uploading, and it fills the message
	 * placeholder; the byte counters from onProgress drive the progress bar.
	 */
	private void showImageProcess(){
		String txt = String.format(getString(R.string.upload_image_please_wait_moment),currentIndex);
		showProgressDialog.setImagesProcress(countProcress,currentProcress,txt);
	}

	/**
	 * Runs on the main thread, so upload and share callbacks post codes here instead of touching
	 * views directly. On upload success the upload dialog is dismissed before saveData shows its
	 * own progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case IMAGE_UPLOAD_SUCCESS : //图片上传成功
					showProgressDialog.dismiss();
                    saveData();
                    break;
                case IMAGE_UPLOAD_FAIL :    //图片上传失败
                    Util.toast(R.string.upload_picture_failed);
					hideMyProgress();
					showProgressDialog.dismiss();
                    break;
                case ADD_GROWTH_SUCCESS :   //发布成功
                    Util.toast(R.string.published_successfully);
                    break;
                case WHAT_SHARE_SUCCEE:
                	// Both share outcomes go to the same method; which platforms succeeded is
                	// tracked in the onComplete callback through the two flags.
                	handlerShareEvent();
                	break;
                case WHAT_SHARE_FAILD:
                    handlerShareEvent();
                    break;
                case UPDATE_IMAGE_CODE:
					showImageProcess();
                	break;
            }
        }
    };

	private void initView() {
		cb_share_qqzone = (CheckBox) findViewById(R.id.cb_share_qqzone);
		cb_share_wechat = (CheckBox) findViewById(R.id.cb_share_wechat);
		cb_send_class_style = (CheckBox) findViewById(R.id.cb_send_class_style);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Res.init runs before any layout or dialog work.
		Res.init(this);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_lognew, null);
		setContentView(parentView);
		// initDialog must run before Init and setSaveEvent, because it reads type and creates
		// selectPictureDialog, which the grid click listener and the end of onCreate use.
		initDialog();
        Init();
		initView();

		myOSSUtil = new MyOSSUtil(getApplicationContext());

		// 恢复之前保存的输入内容
		if (savedInstanceState != null) {
			LogUtil.d("savedInstanceState",savedInstanceState.toString());
			// Reads the nested "state" bundle that onSaveInstanceState writes, which holds only
			// the typed text.
			Bundle bundle = savedInstanceState.getBundle("state");
			if(bundle != null){
				content = bundle.getString("text");
				EditText editText = (EditText) findViewById(R.id.et_content);
				editText.setText(content);
			}
		}

		lognew_location = (TextView) findViewById(R.id.lognew_location);
		lognew_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrowupLogNewActivity.this,GrowupLogSelLocationActivity.class);
				// Passes the current place list; the picker's result comes back in
				// onActivityResult as the int extra "position".
				intent.putExtra("data",data);
				startActivityForResult(intent,SELECT_LOCATION);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});

        setBackEvent2();

        setSaveEvent();

		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				if (location != null) {
					mMyPosition = location;
					ReverseGeoCodeOption g = new ReverseGeoCodeOption();
					g.location(new LatLng(location.getLatitude(), location.getLongitude()));

					mSearch.reverseGeoCode(g);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 30000 ms repeats fixes every 30 seconds, and each fix triggers a new
		// reverse geocode that rebuilds data.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				LogUtil.d(TAG,"ReverseGeoCodeResult " + result.toString());

				// The list is rebuilt from scratch on each geocode result, so picker positions
				// always refer to the latest list.
				data.clear();

				PoiInfo info = new PoiInfo();

				HashMap<String, String> map;

				// 不显示位置
				map = new HashMap<String, String>();
				map.put("name", getString(R.string.Do_not_display_position));
				data.add(map);

				// The street entry from the device fix is inserted at index 1 only when a street
				// is known. For example, a known street plus three nearby POIs gives five entries.
				if(mMyPosition.getStreet() != null) {

					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("name", mMyPosition.getStreet());
					String address = mMyPosition.getAddrStr();
					map1.put("address", address);

					map1.put("latitude",""+mMyPosition.getLatitude());
					map1.put("longitude",""+mMyPosition.getLongitude());
					data.add(map1);
				}

				List<PoiInfo> results = result.getPoiList();

				if(result.getPoiList() != null && result.getPoiList().size() > 0) {
					for (PoiInfo poi : results) {
						map = new HashMap<String, String>();
						String name = poi.name;
						map.put("name", name);
						String address = poi.address;
						map.put("address", address);
						map.put("latitude",""+poi.location.latitude);
						map.put("longitude", ""+poi.location.longitude);
						data.add(map);
					}
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}
		});
		getLabelListRequest();
		selectPictureDialog.show();
	}

	/**
	 * Reuses the existing dialog when present; it is not cancelable, so the user waits for the
	 * request callback.
	 */
	private void showMyProgress(String msg){
		if(pd == null){
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * Nulls the dialog after cancelling it, so the next show builds a fresh one for the current
	 * activity; nothing happens when it is not showing.
	 */
	private void hideMyProgress(){
		if(pd!=null && pd.isShowing()){
			pd.cancel();
			pd=null;
		}
	}

	private void initDialog() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(title);
		show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
		labelClickListener = new GrowupLogNewActivity.LabelClickListener();

		selectPictureDialog = new SelectPictureDialog(this);
		// The album option opens AlbumActivity, and the grid picks up its selection in onRestart;
		// the camera option goes through photo().
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			@Override
			public void selectPhotoCallback() {
				Intent intent = new Intent(GrowupLogNewActivity.this,AlbumActivity.class);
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

	private void setBackEvent2() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hideSoftInputView();
				finish();
				// Clears the shared activity list after finishing so that album screens stacked
				// for this post are no longer tracked.
				PublicWay.activityList.clear();
			}
		});
	}

	private void setSaveEvent() {
		this.btn_save = (TextView) findViewById(R.id.activity_selectimg_send);
		this.btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Progress counters are reset at each send so the upload dialog starts at image 1.
				currentProcress = 0;
				countProcress = 0;
				currentIndex = 1;
				content = getEditText(R.id.et_content);
				// 判断内容是否为空和上传图片为空
				if (Util.isBlank(content)) {
					if (Bimp.tempSelectBitmapList.size() <= 0) {
						Util.toast(getString(R.string.content_and_pictures_cannot_be_empty));
						return;
					} else {
						content = "";
					}
				}

				// 判断上传照片是否为空
				if (Bimp.tempSelectBitmapList.size() <= 0) {
					if ("1".equals(type)) {
						Util.toast(getString(R.string.release_honor_for_at_least_a_photo));
						return;
					} else if ("2".equals(type)) {
						Util.toast(getString(R.string.published_work_must_be_at_least_photo));
						return;
					} else if ("3".equals(type)) {
						Util.toast(getString(R.string.release_of_at_least_a_photo));
						return;
					}
				}

				// Counts the checked share boxes (0 to 2); addSuccess and onResume use it to chain
				// the shares.
				shareTime = 0;
				if (cb_share_qqzone.isChecked()) {
					shareTime++;
				}
				if (cb_share_wechat.isChecked()) {
					shareTime++;
				}

				hideSoftInputView();

				paths = new ArrayList<String>();
				if (Bimp.tempSelectBitmapList.size() > 0) {
					for (ImageItem img : Bimp.tempSelectBitmapList) {
						paths.add(img.getImagePath());
					}
				}

				// With no images and class-style checked, only a toast is shown and nothing is
				// published. Example: type "0", text only, box unchecked goes straight to
				// saveData.
				if (Bimp.tempSelectBitmapList.size() == 0 && cb_send_class_style.isChecked()) {
					Util.toast(getString(R.string.share_to_banpai_album));
				} else {
					if(paths == null || paths.size()==0) {
						saveData();
					}else{
						showProgressDialog.show();
						new UploadFileTask(paths).execute();
					}
				}
			}
		});
	}

	/**
	 * Posts the add request built by doAdd. A success reply goes to doResult, while an error only
	 * hides the progress dialog and logs.
	 */
	private void saveData() {
		showMyProgress(getString(R.string.submit_request_please_wait));
		JSONObject jo = doAdd().getJsonObject();
		LogUtil.d(TAG, jo.toString());

		MyRequest.requestPost("http://www.app.example/jsonclient", jo, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						hideMyProgress();
						doResult(result);
					}

					@Override
					public void onMyError(VolleyError error) {
						hideMyProgress();
						LogUtil.d(TAG, error);
					}
				});
	}

	private JsonRequest doAdd() {
		JsonRequest jr = new JsonRequest();
		jr.put("cmd", "103");
		jr.put("action","2"); //新增操作
		jr.put("type", type);
		jr.put("oper", "1");

		// tid is the current child's tid unless there is no current child or its tid is "0", in
		// which case cid is used.
		if(getApp().getCurChild() == null){
			jr.put("tid", getApp().getCid());
		}else if("0".equals(getApp().getCurChild().getTid())){
			jr.put("tid", getApp().getCid());
		}else{
			jr.put("tid", getApp().getCurChild().getTid());
		}
		jr.put("cid", getApp().getCid());
		jr.put("address","");
		jr.put("content", content);
		jr.put("opername", getApp().getMy().getUserName());

		// A stored photo URL of "" or the literal "null" is sent as an empty string.
		if(getApp().getMy().getCphotourl().equals("") || getApp().getMy().getCphotourl().equals("null")){
			jr.put("photourl", "");
		}else{
			jr.put("photourl",getApp().getMy().getCphotourl());
		}

		// An explicit label wins; otherwise "1" is sent when no image URLs were collected and "2"
		// when some were.
		if (currentLabelId != null) {
			jr.put("label", currentLabelId);
		} else if(builder.toString().equals("")){
			jr.put("label", "1");
		}else{
			jr.put("label", "2");
		}

		// 照片
		jr.put("files", builder.toString());


		// Location is sent only for a non-zero in-range selection with a known city. Example: city
		// "Hangzhou" and place "West Lake" give "Hangzhou·West Lake"; a name that already contains
		// the city is kept as is.
		if (selectPosition > 0 && data.size() > 0 && data.size() > selectPosition && mMyPosition != null && mMyPosition.getCity() != null) {
			HashMap<String,String> m = new HashMap<>();
			HashMap<String, String> hm = data.get(selectPosition);
			String loc = hm.get("name");
			if(!hm.get("name").contains(mMyPosition.getCity())){
				loc = mMyPosition.getCity()+"·"+hm.get("name");
			}
			jr.put("loc", loc);

			String url = LatLngUtil.getBaiduMapShareLocation(hm.get("latitude"),hm.get("longitude"),loc,hm.get("address"));
			jr.put("locurl",url);
		}
		jr.put("rights", "1");
		// state is "1" when the class-style box is checked, else "0".
		jr.put("state", cb_send_class_style.isChecked() ? "1" : "0");
		return jr;
	}

	/**
	 * Code "0" means success; any other code clears publishSuccess and shows a failure dialog
	 * naming the post type. Parse errors are only logged.
	 */
	private void doResult(JSONObject jo) {
		try {
			String code = jo.getString("code");
			if ("0".equals(code)) {
				addSuccess(jo);
			} else {
				publishSuccess = false;
				String typeName = "";

				if ("0".equals(type)) {
					typeName = getString(R.string.diary);
				} else if ("1".equals(type)) {
					typeName = getString(R.string.title_honor_notice);
				} else if ("2".equals(type)) {
					typeName = getString(R.string.works_text);
				} else if ("3".equals(type)) {
					typeName = getString(R.string.title_photo);
				}

				showDialogOne(this, getString(R.string.prompt), getString(R.string.publish) + typeName + getString(R.string.operate_failed));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

/** 发布成功 */
	private void addSuccess(JSONObject jo) throws JSONException {
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;

		if (jo.has("lmflag")) {
			if (jo.getString("lmflag").equals("1")) {
				Intent intent = new Intent();
				intent.putExtra("lm", jo.getString("lm"));
				intent.putExtra("type", type);
				setResult(4112, intent);
			} else {
				if (!jo.getString("integralnum").equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("integralnum", jo.getString("integralnum"));
					setResult(17, intent);
				} else {
					setResult(4113);
				}
			}
		} else {
			setResult(4113);
		}
		// optString yields an empty string when the reply has no id.
		String id = jo.optString("id");
		shareUrl = "http://www.app.example/share?id="+id+"&t="+type+"&s=1&ct=a";
		LogUtil.d(TAG,"share url:"+ shareUrl);

		publishSuccess = true;
		// Broadcasts an "add" of this type so the home screen can refresh its data.
		Intent update = new Intent(NewHomeActivity.UPDATE_DATA_BROATCAST_ACTION);
		update.putExtra("actionType", "add");
		update.putExtra("type", type);
		sendBroadcast(update);
		// With sharing requested, the activity stays open and starts the first share, preferring
		// QZone when it is checked; onResume later continues or finishes.
		if(shareTime>0){
			Util.showToast(this, getString(R.string.published_successfully_and_synchronous_sharing));
			if (cb_share_qqzone.isChecked()) {
				onekeyShare(QZone.NAME,shareUrl);
			}else if (cb_share_wechat.isChecked()) {
				onekeyShare(WechatMoments.NAME,shareUrl);
			}
		}else{
			Util.showToast(this, getString(R.string.published_successfully));
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		}
	}

	private void handlerShareEvent(){
	}

	/**
	 * Number of shares still to come back from; onResume decrements it on each resume after a
	 * successful publish.
	 */
	private int shareTime = 0;
	private boolean shareQQSuccee = false;
	private boolean shareWeChatSuccee = false;
	private boolean publishSuccess = false;

	/**
	 * Picks the title and preview image by type, with defaults for any other type. The share is
	 * silent and goes straight to the given platform, and every callback posts to myhandler.
	 */
	private void onekeyShare(String channl,String shareurl) {
		String type_url = shareurl;
		// 标题选择
		String title = "写下此刻的心情，留下瞬间的美好##";
		String imageUri = "http://www.app.example/pres/home.png";
		String name = getString(R.string.works_text);
		if("1".equals(type)){
			name = getString(R.string.title_honor_notice);
			title = "每一分辛勤的付出都会得到收获，这是努力与坚持的结果，加油！";
			imageUri = "http://www.app.example/pres/good.png";
		}else if("2".equals(type)){
			name = getString(R.string.works_text);
			title = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
			imageUri = "http://www.app.example/pres/creative.png";
		}else if("3".equals(type)){
			name = getString(R.string.home_meng_meng_xiu_tv);
			title = "Ta分享的萌萌照，邀请大家查阅和点评~~";
			imageUri = "http://www.app.example/pres/photo.png";
		}

		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		oks.setImageUrl(imageUri);//图片地址
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(type_url);
		oks.setUrl(type_url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(type_url);
		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);
		// 使分享面板主题显示为默认样式,种类有 CLASSIC, SKYBLUE, SIMPLE, BLACK
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 分享平台的名称
		oks.setPlatform(channl);
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.d(TAG, "onError " + action + ":" + platform.toString() + "--" + throwable.toString());

				myhandler.sendEmptyMessage(WHAT_SHARE_FAILD);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				Log.d(TAG, "onComplete " + action + ":" + platform.toString() + "--" + result.toString());
				if (QZone.NAME.equals(platform.getName())) {
					shareQQSuccee = true;
				}
				if (WechatMoments.NAME.equals(platform.getName())) {
					shareWeChatSuccee = true;
				}
				myhandler.sendEmptyMessage(WHAT_SHARE_SUCCEE);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				myhandler.sendEmptyMessage(WHAT_SHARE_FAILD);
				LogUtil.d(TAG, "onCancel " + action + ":" + platform.toString());
			}
		});
		// 启动分享GUI
		oks.show(this);
	}

	private void shareToQQZone() {
	}

	/**
	 * The grid shows the selected images followed by an add cell. Tapping the cell at index
	 * size(), the add cell, reopens the picture dialog; any other cell opens GalleryActivity at
	 * that index.
	 */
	public void Init() {

        noScrollgridview = (XGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideSoftInputView();
				if (position == Bimp.tempSelectBitmapList.size()) {
					hideSoftInputView();
					selectPictureDialog.show();
				} else {//点击图片预览
					Intent intent = new Intent(GrowupLogNewActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

    public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i++) {
				s.charAt(i);
			}
		}
		return path;
	}

	/**
	 * Runs when returning from the album or gallery, so the grid is refreshed from the shared
	 * list.
	 */
	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		adapter.update();
		super.onRestart();
	}
	
	/**
	 * When external storage is mounted, the camera writes full size to a timestamped temp file;
	 * otherwise no output URI is given and the camera returns a thumbnail in the result extras.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			photoFile = new File(FileUtils.SDPATH, "temp_" + System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(photoFile);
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
			// A photo is added only below nine images and on RESULT_OK; it is saved under a new
			// timestamp name, registered with the gallery, and the temp file is deleted.
			if (Bimp.tempSelectBitmapList.size() < 9 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				ImageItem takePhoto = new ImageItem();
				Bitmap bm;
				// 根据返回码取相应的图片
				if ("mounted".equals(Environment.getExternalStorageState())) {
					bm = FileUtils.getSmallBitmap(photoFile.getAbsolutePath());
				} else {
					bm = (Bitmap) data.getExtras().get("data");
				}

				FileUtils.saveBitmap(bm, fileName);
				if (bm.isRecycled()) {
					bm.recycle();
				}

				FileUtils.galleryAddPic(this, FileUtils.SDPATH + fileName + ".jpg");

				takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".jpg");
				// 删除拍摄图片
				FileUtils.deleteTempFile(photoFile.getAbsolutePath());
				LogUtil.d(TAG, takePhoto.getImagePath());
				Bimp.tempSelectBitmapList.add(takePhoto);
			}
			break;
        // The parameter named data shadows the field, which is why the place list is read through
        // this.data.
        case SELECT_LOCATION:
            selectPosition = data.getIntExtra("position",0);
            // Position 0 restores the default location text.
            if(selectPosition > 0) {
                lognew_location.setText(this.data.get(selectPosition).get("name"));
            }else{
                lognew_location.setText(R.string.location);
            }
            break;
        }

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

		@Override
		public int getCount() {
			if (Bimp.tempSelectBitmapList.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmapList.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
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
			Util.setImageViewWight(holder.image, 4, 1.0f);

            if(position == Bimp.tempSelectBitmapList.size()){
                    holder.image.setImageResource(R.drawable.addphoto);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if(position == 9){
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

		/**
		 * Message 1 refreshes the outer adapter on the main thread.
		 */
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
		 * A background thread advances Bimp.max one step at a time until it equals the list size,
		 * posting a refresh for each step. Example: max 2 and size 5 gives three increments and
		 * four refresh messages.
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
	 * Request code for the location picker, matched in onActivityResult.
	 */
	public final int SELECT_LOCATION = 500;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key up behaves like the back button and returns true so the event is consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			PublicWay.activityList.clear();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Only the text is saved, in a nested "state" bundle that onCreate reads back; nothing is
	 * written when the text is null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存输入的内容
		Bundle gameState = new Bundle();
		content = getEditText(R.id.et_content);
		if (content != null) {
			gameState.putString("text", content);
			outState.putBundle("state", gameState);
		}
		LogUtil.d("onSaveInstanceState", outState.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts location updates that onPause stopped.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		// 页面点击次数
		MobclickAgent.onPageStart(UmengEventKey.discovery_trend_edit);
		// umeng移动统计分析
		MobclickAgent.onResume(this);
		// 事件统计
		MobclickAgent.onEvent(this, UmengEventKey.discovery_trend_edit);

		// 分享返回后，检测是否继续分享或关闭页面
		if(publishSuccess){
			shareTime --;

			if(shareTime == 1){
				if (cb_share_wechat.isChecked()) {
					onekeyShare(WechatMoments.NAME,shareUrl);
				}
			}else if(shareTime == 0){
				if(shareQQSuccee || shareWeChatSuccee)
					Util.showToast(this, getString(R.string.synchronous_share_success));

				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		}
	}

	@Override
	protected void onPause() {

		// Stops location updates while the activity is not visible.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}

		super.onPause();
		// 页面点击次数
		MobclickAgent.onPageEnd(UmengEventKey.discovery_trend_edit);
		// umeng移动统计分析
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is static, so it is dismissed and released here.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

	/*****
	 * 标签处理
	 *****/

	/**
	 * 添加文字标签
	 */
	private void addLabelToView() {
		LogUtil.i("type=" + type);
		if (labelList.size() > 0) {
			LinearLayout lineLinear = new LinearLayout(this);
			int margin = Util.dip2px(this, 10);
			int textViewWidth = (Util.screenWidth - margin * 6) / 3;
			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(-2, -2);
			lineLp.topMargin = margin;
			lineLp.bottomMargin = margin;
			for (int i = 0; i < labelList.size(); i++) {
				LabelBean labelBean = labelList.get(i);
				LogUtil.i("标签名字=" + labelBean.labelname);
				TextView itemTextview = new TextView(this);
				LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(textViewWidth, -2);
				itemLp.leftMargin = margin;
				itemLp.rightMargin = margin;
				itemTextview.setPadding(0, margin, 0, margin);
				itemTextview.setGravity(Gravity.CENTER);
				showSelectTypeLabel(labelBean, itemTextview, i);
				// The tag carries the label id that LabelClickListener reads.
				itemTextview.setTag(labelBean.id);
				itemTextview.setOnClickListener(labelClickListener);
				itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				itemTextview.setText(labelBean.labelname);
				lineLinear.addView(itemTextview, itemLp);
				if (i > 0 && (i + 1) % 3 == 0) {
					show_label_linear.addView(lineLinear, lineLp);
					lineLinear = new LinearLayout(this);
					lineLp = new LinearLayout.LayoutParams(-2, -2);
					lineLp.topMargin = margin;
					lineLp.bottomMargin = margin;
				}
			}
			show_label_linear.addView(lineLinear, lineLp);
		}
	}

	/**
	 * 根据类型来展示默认标签
	 */
	private void showSelectTypeLabel(LabelBean labelBean, TextView itemTextview, int i) {
		String labelname = labelBean.labelname;
		if ("3".equals(type)) {//成长照片
			if ("影像".equals(labelname)) {
				selectSelectLabel(labelBean, itemTextview);
			} else {
				selectDefaultLabel(labelBean, itemTextview);
			}
		} else if ("0".equals(type)) {//成长日记
			if ("教育".equals(labelname)) {
				selectSelectLabel(labelBean, itemTextview);
			} else {
				selectDefaultLabel(labelBean, itemTextview);
			}
		} else if ("2".equals(type)) {//成长作品
			if ("创客".equals(labelname)) {
				selectSelectLabel(labelBean, itemTextview);
			} else {
				selectDefaultLabel(labelBean, itemTextview);
			}
		} else if ("1".equals(type)) {//光荣榜
			if ("才艺".equals(labelname)) {
				selectSelectLabel(labelBean, itemTextview);
			} else {
				selectDefaultLabel(labelBean, itemTextview);
			}
		} else {
			//默认选中第一个
			if (i == 0) {
				selectSelectLabel(labelBean, itemTextview);
			} else {
				selectDefaultLabel(labelBean, itemTextview);
			}
		}
	}

	/**
	 * Records the label as the current selection, so when more than one label matches, the last
	 * one wins.
	 */
	private void selectSelectLabel(LabelBean labelBean, TextView itemTextview) {
		currentLabelId = labelBean.id;
		currentTextview = itemTextview;
		itemTextview.setTextColor(getResources().getColor(R.color.home_red_color));
		itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
	}

	private void selectDefaultLabel(LabelBean labelBean, TextView itemTextview) {
		itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
	}

	/**
	 * 标签点击监听事件
	 */
	private class LabelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			String labelId = (String) view.getTag();
			if (currentLabelId == null || !(currentLabelId.equals(labelId))) {
				if (currentTextview != null) {
					currentTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					currentTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				((TextView) view).setTextColor(getResources().getColor(R.color.home_red_color));
				((TextView) view).setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
				currentTextview = (TextView) view;
				currentLabelId = labelId;
			}
		}
	}

	/**
	 * 获取标签请求
	 */
	private void getLabelListRequest() {
		JSONObject jo = getRequestInfo().getJsonObject();
		LogUtil.i(jo.toString());
		MyRequest.requestPost("http://www.app.example/jsonclient", jo, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				parserLabelJson(result);
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.toast(getString(R.string.get_label_failed));
			}
		});
	}

	/**
	 * 解析标签请求结果
	 */
	private void parserLabelJson(JSONObject jsonObject) {
		String code = null;
		try {
			code = jsonObject.getString("code");
			if ("0".equals(code)) {
				JSONArray jsonArray = jsonObject.getJSONArray("body");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					LabelBean labelBean = new LabelBean();
					labelBean.id = jo.getString("id");
					labelBean.labelname = jo.getString("labelname");
					labelList.add(labelBean);
				}
				addLabelToView();
			} else {
				Util.toast(getString(R.string.get_label_failed));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Label query with fixed tid "0" and type "1", independent of this activity's type.
	 */
	private JsonRequest getRequestInfo() {
		JsonRequest jr = new JsonRequest();
		jr.put("cmd", "103");
		jr.put("action", "8");// 标签
		jr.put("cid", ((LemiApp)getApplication()).getCid());
		jr.put("tid", "0");
		jr.put("type", "1");
		return jr;
	}

	/**
	 * The loop runs off the main thread. Each image is named cid plus a millisecond timestamp, and
	 * its URL is added to builder, so three paths give "u1;u2;u3".
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> path;

		public UploadFileTask(ArrayList<String> path){
			this.path = path;
		}

		@Override
		protected String doInBackground(String... params) {
            // 每次调用到此方法的时候，把之前的内容清空
            builder.setLength(0);
			isFaileUpload = "0";
			currentIndex = 1;
			for (int i = 0; i < path.size(); i++) {
				url = null;
				final String imagePath = path.get(i);
				String time = Util.getNowStr("yyyyMMddHHmmssSSS");
				String imageName = getApp().getCid() + time + ".jpg";
				final String ossUrl = "cicle/" + imageName;
				url = "http://img.app.example/cicle/" + imageName;

				LogUtil.d(TAG, "头像路径==" + url);
				builder.append(url);
				if (path.size() > 1 && i != path.size() - 1) {
					builder.append(";");
				}
				// Uploads a smaller copy of the image found through FileManagerUtil, not the
				// original path.
				myOSSUtil.uploadToOSS(ossUrl, FileManagerUtil.getSmallImagePath(imagePath));
				myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
					@Override
					public void onSuccess() {
						// currentIndex starts at 1, so after two successes for two images it is 3,
						// 3 - 1 equals the count, and success is posted.
						currentIndex ++;
						if(currentIndex-1 == path.size()){
							myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
						}
					}

					@Override
					public void onFailure() {
						builder.setLength(0);
						if (isFaileUpload.equals("0")) {
							myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
							isFaileUpload = "1";
						}
					}

					@Override
					public void onProgress(long current, long total) {
						// Byte counts of the current upload, narrowed to int for the progress
						// dialog.
						currentProcress = (int)current;
						countProcress = (int)total;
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

	/**
	 * Upload progress state shared by the upload callbacks and showImageProcess; the send button
	 * resets all three.
	 */
	private int currentProcress = 0;
	private int countProcress = 0;
	private int currentIndex = 1;
}
