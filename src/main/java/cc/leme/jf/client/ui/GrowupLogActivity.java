/*
 * Shows a paginated, pull-to-refresh list of growth-log posts. Each row offers praise, reply and
 * share, and the post's owner can delete it with a long press. Every server call POSTs a JSON
 * command built by one of the do* methods to a single endpoint. fetchData2 sends the query from
 * doQuery, whose page number depends on the refresh flags and isNew. showData parses the reply
 * with parseRows, appends it to mRowsTotal and rebinds GrowuplogAdapter, whose listeners keep the
 * row's own map so later count changes show on redraw. Child screens report back through
 * onActivityResult by request or result code, and mPageNum is passed to them and restored because
 * onPause and onStop reset it to 1.
 */
package cc.leme.jf.client.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.PublicWay;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.jf.component.MyImageView;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list state it reads and writes (mRowsTotal, rows, mPageNum, pos, isFresh, isDownFresh,
 * isUpFresh, mLoadingView) is not declared here and comes from LemiActivity.
 */
public class GrowupLogActivity extends LemiActivity{

	public static final String TAG = "GrowupLogActivity";
	private PullToRefreshListView listView;
	/**
	 * Set to true after a successful new post so that doQuery forces page 1. It goes back to false
	 * only in onStop.
	 */
	private boolean isNew = false;

	private View header;
	private MyImageView myphoto;
	private GrowuplogAdapter adapter;
	private DisplayImageOptions options;
	private RelativeLayout bgLayout;
	/**
	 * Row index returned by the reply screen, used to patch that row's reply count. The avatar
	 * loading listener in convert also reads it.
	 */
	private int position;
	/**
	 * Camera output file. A fresh timestamped name is made each time an option is picked in the
	 * cover dialog, and the file is read back when request 5 returns.
	 */
	private static File pictureFile;
	/**
	 * Uri of the chosen or captured cover image that showBgPhoto decodes.
	 */
	Uri photoFile = null;

	/**
	 * Message codes for handler. MSG_SHARE runs completeShare, and MSG_SHARE_COUNT only bumps the
	 * displayed share count.
	 */
	private final int MSG_SHARE = 1;
	private final int MSG_SHARE_COUNT = 2;

	private int screenWidth = 0;
	/**
	 * Width in pixels of one thumbnail cell in a row's image grid. It is also sent to the personal
	 * page.
	 */
	private int viewWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sc_growuplog);
		screenWidth = Util.getScreenWidth(this);
		// Screen width minus a 110 dp margin, split into three cells. If dip2px turns 110 dp into
		// 330 px, a 1080 px screen gives (1080 - 330) / 3 = 250 px per cell.
		viewWidth = (screenWidth - Util.dip2px(this, 110)) / 3;
		mLoadingView = findViewById(R.id.ly_loading);
		// Initialises the share SDK once, before any OnekeyShare is built in shareListener.
		ShareSDK.initSDK(this);
		initImageOptions();

		setBackEvent();
		// The adapter wraps mRowsTotal itself. Later addAll, remove and map edits on that list
		// appear after notifyDataSetChanged without rebinding.
		adapter = new GrowuplogAdapter(this, mRowsTotal, R.layout.sc_growuplog_item);

		listView = (PullToRefreshListView) findViewById(R.id.listview);

		// ListView header views need AbsListView layout params. The header is inflated against the
		// list with attachToRoot false and then given these params.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		header = getLayoutInflater().inflate(R.layout.sc_growuplog_detailheader, listView,false);
		myphoto = (MyImageView)header.findViewById(R.id.myphoto);
		header.setLayoutParams(layoutParams);
		ListView lv = listView.getRefreshableView();
		// The header is added before showData calls setAdapter. It shifts the list positions of
		// real rows, which DeleteListener corrects for.
		lv.addHeaderView(header);
		lv.setOnItemLongClickListener(new DeleteListener());

		setPhotoEvent();
		initIndicator(listView);
		initRefreshListener(listView);
		showName(header);
		showMyPhoto(header);

		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.empty_list_item);

		setNewEvent();

		// The first page is requested only when the network check passes. Only fetchData2's
		// callbacks hide the loading view.
		if (checkNetState()) {
			fetchData2();
		}
	}

	/**
	 * Adds one to the server's share count string and writes it to the row's share label. Only the
	 * TextView changes: the row map keeps the old sharetotal, which convert writes back on the
	 * next bind. A non-numeric string makes Integer.valueOf throw.
	 */
	protected void updateItemUI(String sharetotal, ViewHolder helper) {
		int shareCount = Integer.valueOf(sharetotal);
		++shareCount;
		((TextView)helper.getView(R.id.tv_fragment_common_share)).setText(String.valueOf(shareCount));
	}


	/**
	 * Reached through MSG_SHARE in handler. It posts the doShare command with a progress dialog,
	 * and on every success callback it shows the count plus one before the response code is read.
	 */
	protected void completeShare(String id, final String sharetotal, final ViewHolder helper) {
		showProgress(this, "正在请求链接...");
		JSONObject request = doShare(id).getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://api.growup.example/jsonclient", request, GrowupLogActivity.TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(GrowupLogActivity.TAG,response.toString());

				hideProgress();
				int shareCount = Integer.valueOf(sharetotal);
				++shareCount;
				((TextView)helper.getView(R.id.tv_fragment_common_share)).setText(String.valueOf(shareCount));
				try {
					if ("0".equals(new JSONObject(response.toString()).getString("code"))) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				hideProgress();
				LogUtil.d(GrowupLogActivity.TAG,error);
			}
		});
	}

	/**
	 * Options for row avatars: cached in memory and on disk, rotated by EXIF data, and drawn as
	 * circles by CircleBitmapDisplayer. An empty URI or a failed load shows the default photo.
	 */
	public void initImageOptions() {
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.my_default_photo)
		.showImageOnFail(R.drawable.my_default_photo)
		.displayer(new CircleBitmapDisplayer())
		.build();
	}

	/**
	 * Looks up bgLayout and lets a tap on it pick a new cover. showBgPhoto draws into bgLayout,
	 * which is only looked up here.
	 */
	private void setBgEvent() {
		bgLayout = (RelativeLayout) findViewById(R.id.top_bg_layout);
		bgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(GrowupLogActivity.this).setTitle("更换相册封面")
				.setSingleChoiceItems(new String[] {"从相片中导入","现在拍照" }, 0,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						// A new file name is made on every pick, so a camera shot never overwrites
						// the previous one.
						pictureFile = new File(Util.getPictureDir() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg");
						// Choice 0 opens the gallery under request 4. Any other choice starts the
						// camera under request 5, with EXTRA_OUTPUT telling it to write the full
						// image to pictureFile.
						if (which == 0) {
							dialog.dismiss();
							Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
							openAlbumIntent.putExtra("mPageNum", mPageNum);
							startActivityForResult(openAlbumIntent, 4);
						} else {
							Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(pictureFile));
							intent.putExtra("mPageNum", mPageNum);
							startActivityForResult(intent, 5);
							dialog.dismiss();
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Tapping the user's own avatar in the header opens the personal page under request 10.
	 * mPageNum and the grid cell width go with it so the page number can come back.
	 */
	private void setPhotoEvent() {
		myphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GrowupLogActivity.this, GrowupLogPersonalActivity.class);
				intent.putExtra("mPageNum", mPageNum);
				intent.putExtra("viewWidth", viewWidth);
				startActivityForResult(intent, 10);
			}
		});
	}
	
	/**
	 * A photo URL of ten characters or fewer counts as absent and shows the gray logo instead. For
	 * example, both "" and "null" fall into that branch.
	 */
	private void showMyPhoto(View view){
		if(getApp().getMy().getCphotourl()==null || getApp().getMy().getCphotourl().length()<=10){
			myphoto.setImageResource(R.drawable.mx_logo_gray);
		}else{
			LemiApp.getBitmapUtils().display(myphoto, getApp().getMy().getCphotourl(), LemiApp.getConfig());
		}
	}
	
	/**
	 * Leaves the layout's default name when the stored name is the literal string "null" or blank.
	 */
	private void showName(View view){
		if(!getApp().getMy().getUserName().equals("null") && !getApp().getMy().getUserName().trim().equals("")){
			setItemText(view, R.id.myname, getApp().getMy().getUserName());
		}
	}

	/**
	 * The branches are independent ifs, keyed on resultCode for 1 and 6 and on requestCode for 4,
	 * 5 and 10, so one result can pass through more than one branch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult", "onActivityResult"+requestCode+","+resultCode);
		// Result 1 comes from the new-post screen. The shared photo-picker state (activity list,
		// selected bitmaps, Bimp.max) is cleared, and isNew makes doQuery reload from page 1.
		if(resultCode==1){//发布成长日志成功,刷新数据
			if(!checkNetState()){
				return;
			}
			isNew = true;
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			fetchData2();
		}
		// Result 6 comes from the reply screen. position is the holder position replyListener
		// sent, used directly as an index into mRowsTotal. A returned count of 3 becomes
		// replytotal "3".
		if(resultCode==6 && data!=null){//返回回复信息
			position = data.getIntExtra("position",0);
			HashMap<String, String> hash = mRowsTotal.get(position);
			String replytotal = String.valueOf(data.getIntExtra("count",0));
			hash.put("replytotal", replytotal);
			mRowsTotal.set(position, hash);	
			// The page number is restored because onPause reset it to 1 while the child screen was
			// in front.
			mPageNum = data.getIntExtra("mPageNum",0);
			adapter.notifyDataSetChanged();			
		}

		// Request 4 is the gallery pick, whose image Uri arrives as the intent data.
		if( requestCode ==4){
			if(data!=null){
				mPageNum = data.getIntExtra("mPageNum",0);
			}
			photoFile = data.getData();
			showBgPhoto();
		}

		// Request 5 is the camera. The image is read from pictureFile, where EXTRA_OUTPUT told the
		// camera to write it.
		if(requestCode == 5){
			if(data!=null){
				mPageNum = data.getIntExtra("mPageNum",0);
			}
			photoFile=Uri.fromFile(pictureFile);
			showBgPhoto();
		}

		if(requestCode == 10 && data!=null){
			mPageNum =data.getIntExtra("mPageNum",0);
		}
	}

	/**
	 * Sends the page query. On success the loading view is hidden and showData parses the reply
	 * and clears the refresh flags. On error the pull animation is ended and all three refresh
	 * flags are cleared, but only when a refresh is running.
	 */
	public void fetchData2() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG,request.toString());

		MyRequest.requestPost("http://api.growup.example/jsonclient", request, GrowupLogActivity.TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(GrowupLogActivity.TAG,response.toString());
				mLoadingView.setVisibility(View.GONE);
				showData(response.toString());				
			}

			@Override
			public void onMyError(VolleyError error) {
				mLoadingView.setVisibility(View.GONE);
				LogUtil.d(GrowupLogActivity.TAG,error);
				if (isFresh) {
					listView.onRefreshComplete();
					isDownFresh = false;
					isUpFresh = false;
					isFresh = false;
				}
			}
		});
	}

	/**
	 * Opens the new-post screen under request 1. Success comes back as resultCode 1 in
	 * onActivityResult, which reloads the list.
	 */
	private void setNewEvent() {
		View back = findViewById(R.id.iv_new);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(GrowupLogActivity.this, GrowupLogNewActivity.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}
		});

	}

	/**
	 * Builds query command 103, action 1, for this user. The page number is adjusted here before
	 * it is sent, so every call to doQuery can change mPageNum.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");	
		// When loading more, page 1 always moves on to 2. Later pages move on only if the last
		// fetch returned rows. For example, with mPageNum 3 and an empty last page, the next pull
		// asks for page 3 again.
		if (isUpFresh) {
			//加载更多
			if(mPageNum==1){
				mPageNum++;
			}else{
				if(rows.size()!=0){
					mPageNum++;	
				}
			}
		}
		// A pull-down refresh or a reload after a new post overrides any load-more step and starts
		// again at page 1.
		if (isDownFresh||isNew) {
			//刷新时回到第一页
			mPageNum = 1;				
		}
		req.put("currpage",String.valueOf(mPageNum));
		req.put("querytype", "2");
		return req;		
	}

	/**
	 * Copies each JSON post into a string map. id, mobile, content, rights, opername, opertime and
	 * praisecount are required: if one is missing the JSONException is caught and logged, and that
	 * post is skipped. A null array gives an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja){
		List<HashMap<String, String>> listvalue=new ArrayList<HashMap<String, String>>();

		if(ja!=null){
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String,String>();
					hash.put("id",json.getString("id"));
					hash.put("mobile", json.getString("mobile"));
					hash.put("content", json.getString("content"));
					hash.put("rights", json.getString("rights"));
					// files and praiseusers are stored only when present, because convert tells
					// absence apart with get returning null and containsKey.
					if (json.has("files")){
						hash.put("files", json.getString("files"));
					}
					hash.put("opername", json.getString("opername"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("praisecount", json.getString("praisecount"));
					// photourl, sharetotal and replytotal get defaults ("", "0", "0"), so convert
					// and the count parsers always find a value.
					if (json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}else{
						hash.put("photourl", "");
					}
					if (json.has("sharetotal")) {
						hash.put("sharetotal",json.getString("sharetotal"));
					}else{
						hash.put("sharetotal", "0");
					}

					if (json.has("replytotal")){
						hash.put("replytotal", json.getString("replytotal"));
					}else{
						hash.put("replytotal", "0");
					}

					if (json.has("praiseusers")) {
						hash.put("praiseusers", json.getString("praiseusers"));
					}
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", TAG, ex);
				}
			}
			if(!listvalue.isEmpty()){
				// Sorts this page newest first by comparing raw opertime strings. That order is
				// correct only when timestamps are fixed-width with the most significant part
				// first. Pages are sorted separately and appended in arrival order.
				Collections.sort(listvalue,new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(
					HashMap<String, String> object1,
					HashMap<String, String> object2) {

						return (object2.get("opertime").compareTo(object1.get("opertime")));

					}	
				});
			}
			return listvalue;
		}
		return listvalue;		
	}

	/**
	 * With no rows, it shows the empty-list prompt and hides the list, using INVISIBLE so the list
	 * keeps its space. Otherwise it shows the list and hides the prompt.
	 */
	private void initList(){
		LogUtil.d("GrowupLogActivity",""+rows.size());
		if ((rows==null)||rows.isEmpty()){
			Util.setEmptyListItemVisible(GrowupLogActivity.this, "点击右上角发布成长日志");
			listView.setVisibility(View.INVISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only on code "0". Any other code, or a parse failure caught below, leaves the list and
	 * the refresh flags as they were.
	 */
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if("0".equals(jo.getString("code"))){
				// A missing or empty body goes through parseRows(null), giving an empty list, so
				// the page-1 clear below still empties the view.
				if (jo.has("body")&&jo.getJSONArray("body").length()>=1) {
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				}else{
					rows = parseRows(null);
				}
				if (rows != null) {	
					// Page 1 replaces the list instead of appending, so a refresh or reload does
					// not duplicate rows.
					if (mPageNum==1){
						mRowsTotal.clear();
					}
					// pos is the index of the first row of this page. For example, 20 rows already
					// shown plus a page of 10 gives pos 20, which the load-more branch scrolls to.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// The adapter is attached and the empty-state check is run only on page 1. Later
				// pages reuse the attached adapter.
				if (mPageNum==1){
					listView.setAdapter(adapter);
					initList();
					adapter.notifyDataSetChanged();
				}
				if (isFresh) {
					listView.onRefreshComplete();
					if(isDownFresh) {
						ListView actualListView = listView.getRefreshableView();
						actualListView.setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						ListView actualListView = listView.getRefreshableView();
						// Puts the first newly loaded row 40 px below the top of the list. An
						// empty page shows a "nothing more to load" toast.
						actualListView.setSelectionFromTop(pos,40);
						if (rows.size() == 0){
							Toast.makeText(this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData",ex);
		}

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ImageLoader.getInstance().stop();
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent event){
		boolean r = true;
		switch(keycode){
			case KeyEvent.KEYCODE_BACK:
			finish();
			ImageLoader.getInstance().clearMemoryCache();
			break;
			default:
			r = super.onKeyUp(keycode, event);
			break;
		}
		return r;
	}

	/**
	 * Cancels every request queued with this TAG, which covers the query, praise and share calls
	 * made through MyRequest. It then frees image memory and resets paging, so the next fetch
	 * starts from page 1.
	 */
	protected void onStop() {
		super.onStop();
		LemiApp.getRequestQueue().cancelAll(TAG);
		if(ImageLoader.getInstance()!=null){
			ImageLoader.getInstance().clearMemoryCache();
		}
		mPageNum =1;
		isNew = false;
	}

	/**
	 * Decodes the full image behind photoFile through the content resolver and sets it as the
	 * cover background. On an IOException the error is logged and the old background stays.
	 */
	private void showBgPhoto(){
		ContentResolver resolver = getContentResolver();
		try{
			Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, photoFile);
			Drawable drawable = new BitmapDrawable(bm);
			bgLayout.setBackground(drawable);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
		MobclickAgent.onEvent(this, UmengEventKey.discovery_trend);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mPageNum = 1;		
	}

	/**
	 * Sends a praise for one row. Code "0" adds one to the row's praisecount (for example "4"
	 * becomes "5") and sets flag "1" so convert draws the highlighted icon. Code "1011" means the
	 * user has already praised: only the flag is set, with no redraw here. Other codes are
	 * ignored.
	 */
	private void setPraiseEvent(final HashMap<String,String> data,final ViewHolder helper) {
		JSONObject request = doPraise(data.get("id")).getJsonObject();
		LogUtil.d(GrowupLogActivity.TAG, request.toString());
		MyRequest.requestPost("http://api.growup.example/jsonclient", request, GrowupLogActivity.TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(GrowupLogActivity.TAG,response.toString());
				try {
					if (response.getString("code").equals("0")) {
						int praiseCount = Integer.valueOf(data.get("praisecount"));
						++praiseCount;
						helper.getView(R.id.tv_fragment_common_praiseAnim).setVisibility(View.VISIBLE);
						helper.getView(R.id.tv_fragment_common_praiseAnim).startAnimation(AnimationUtils.loadAnimation(GrowupLogActivity.this, R.anim.praise_txt_add));
						// The handler is created on the main thread inside the callback, so the
						// floating "+1" label is hidden there 1000 ms after its animation starts.
						new Handler().postDelayed(new Runnable() {
						    public void run() {
						        //一秒后隐藏点赞动画
						    	helper.getView(R.id.tv_fragment_common_praiseAnim).setVisibility(View.GONE);
						    }
						}, 1000);
						data.put("praisecount", String.valueOf(praiseCount));
						data.put("flag", "1");
						adapter.notifyDataSetChanged();
					}	else if(response.getString("code").equals("1011")) {
						data.put("flag", "1");
						Util.toast("你已经顶过了！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(GrowupLogActivity.TAG,error.toString());
				Util.toast("点赞失败");
			}
		});
	}

	/**
	 * Praise command 104, action 5, carrying the post id and the current user's display name.
	 */
	private JsonRequest doPraise(String id){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "104");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id",id);
		req.put("opername",getApp().getMy().getUserName());
		return req;
	}

	/**
	 * Share command 103, action 5. shareListener and completeShare both send it, and its reply may
	 * carry the link to share.
	 */
	private JsonRequest doShare(String id){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", id);
		return req;
	}

	/**
	 * Binds one post map to a recycled row ViewHolder. Because row views are reused, each praise
	 * and grid branch sets its icon, colour and visibility again, so a row does not keep another
	 * post's state.
	 */
	private class GrowuplogAdapter extends CommonAdapter<HashMap<String, String>>{
		
		public GrowuplogAdapter(Context context,
		List<HashMap<String, String>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		
		@Override
		public void convert(final ViewHolder helper, HashMap<String, String> item) {

			helper.setViewClickable(R.id.myphoto);
			helper.setText(R.id.tv_opername, item.get("opername"));
			helper.setText(R.id.tv_content, item.get("content"));
			helper.setText(R.id.tv_opertime, Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm"));
			helper.setText(R.id.tv_fragment_common_praise, item.get("praisecount"));
			helper.setText(R.id.tv_fragment_common_feedback, item.get("replytotal"));
			helper.setText(R.id.tv_fragment_common_share,item.get("sharetotal"));

			// Same ten-character rule as showMyPhoto: a shorter avatar URL gets the default photo.
			if(item.get("photourl")==null || item.get("photourl").length()<=10){
				helper.setImageResource(R.id.myphoto, R.drawable.my_default_photo);
			}
			else {
				helper.setCircleImageByUrl(R.id.myphoto, item.get("photourl"));
			}

			// The last row hides its divider.
			int pos = helper.getPosition();
			int pos2 = getCount();
			if (pos==pos2-1){
				helper.setVisibility(R.id.divider, false);
			}
			
			// With a praiser list, the icon is first reset to the plain state, then highlighted if
			// the list contains the current user's cid. This is a substring test on the raw
			// string.
			if (item.containsKey("praiseusers")) {
				String praiseUser = item.get("praiseusers");
				helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon);
				((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(getResources().getColor(R.color.common_gray_title3));
				if (praiseUser.contains(LemiApp.getInstance().getCid())) {
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon_h);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(Color.rgb(240, 112, 2));
				} 
				
			} else {
				helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon);
				((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(getResources().getColor(R.color.common_gray_title3));
			}
			
			// A flag set locally by setPraiseEvent overrides the server-derived state. With "1" it
			// also rewrites the count label from the updated map.
			if (item.containsKey("flag")) {
				if ("1".equals(item.get("flag"))) {
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon_h);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(Color.rgb(240, 112, 2));
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setText(item.get("praisecount"));
				} else {
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(getResources().getColor(R.color.common_gray_title3));
				}
			}
			
			//图片列表，首张图片用于分享
			String[] imagePathArray = null;
			// files is a semicolon-separated path list, and values shorter than five characters
			// count as no images. Literal "null" entries are dropped, so "a.jpg;null;b.jpg" gives
			// two thumbnails.
			final String imagePaths = item.get("files");
			if (imagePaths!=null && imagePaths.length()>=5){
				helper.getView(R.id.gv_AppGrid).setVisibility(View.VISIBLE);
				final ArrayList<String> imagePathsList = new ArrayList<String>();
				imagePathArray = imagePaths.split(";");
				int length = imagePathArray.length;
				for(int i=0;i<length;i++){
					String string = imagePathArray[i];
					if (!string.equals("null")){
						imagePathsList.add(string);
					}
				}
				if(!imagePathsList.isEmpty()){
					((XGridView)helper.getView(R.id.gv_AppGrid)).setVisibility(View.VISIBLE);
					// A new grid adapter is made on each bind over this row's filtered list, so
					// grid positions match the list the click handler passes on.
					GrowupLogActivity.AppGridAdapter adapter = new GrowupLogActivity.AppGridAdapter(GrowupLogActivity.this,imagePathsList);
					((XGridView)helper.getView(R.id.gv_AppGrid)).setAdapter(adapter);
				} else {
					helper.getView(R.id.gv_AppGrid).setVisibility(View.GONE);
				}
				((XGridView)helper.getView(R.id.gv_AppGrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						imageBrower(position,imagePathsList);
					}
				});
			}else{
				helper.getView(R.id.gv_AppGrid).setVisibility(View.GONE);
			}
			// The share image is the first entry of the raw split, taken before the "null" filter.
			// Rows without files share with no image.
			if (imagePathArray == null) {
				helper.getView(R.id.layout_share).setOnClickListener(new shareListener(null,item,helper));
			} else {
				helper.getView(R.id.layout_share).setOnClickListener(new shareListener(imagePathArray[0], item,helper));
			}
			// The praise and reply listeners hold this row's own map and holder, so their updates
			// land on the post they were bound for.
			helper.getView(R.id.layout_praise).setOnClickListener(new praiseListener(item, helper));
			helper.getView(R.id.layout_reply).setOnClickListener(new replyListener(item, helper));
			if (item.containsKey("photourl")) {
				String url = item.get("photourl");
				helper.getView(R.id.myphoto).setTag(url);
				// Anything not starting with "http:", including "" and https links, is shown
				// through the empty-URI case of initImageOptions, which is the default photo.
				if (url==null || !url.startsWith("http:")) {
					ImageLoader.getInstance().displayImage("", (ImageView)helper.getView(R.id.myphoto), options);
				} else {
					if (helper.getView(R.id.myphoto).getTag()!=null && helper.getView(R.id.myphoto).getTag().equals(url)) {
						ImageLoader.getInstance().displayImage(url, (ImageView)helper.getView(R.id.myphoto), options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								helper.getView(R.id.myphoto).setTag(Integer.valueOf(GrowupLogActivity.this.position));
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}
	
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (String.valueOf(GrowupLogActivity.this.position).equals(helper.getView(R.id.myphoto).getTag())) {
									((ImageView)helper.getView(R.id.myphoto)).setImageBitmap(loadedImage);
									helper.getView(R.id.myphoto).setTag("");
								}
							}
	
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
	
							}
						});
					}
				}
					
			}
		}
		
		/**
		 * Opens the poster's personal page with their mobile, photo URL and name, under request 10
		 * so mPageNum comes back.
		 */
		@Override
		public void onItemClick(int position, HashMap<String, String> data) {
			Intent intent = new Intent(getApplicationContext(),GrowupLogPersonalActivity.class);
			intent.putExtra("mobile", data.get("mobile"));
			intent.putExtra("photourl", data.get("photourl"));
			intent.putExtra("opername", data.get("opername"));
			intent.putExtra("viewWidth", viewWidth);
			intent.putExtra("mPageNum", mPageNum);
			startActivityForResult(intent, 10);
		}
		
		/**
		 * Opens the full-screen image pager at the tapped thumbnail, over the same filtered URL
		 * list as the grid.
		 */
		protected void imageBrower(int position, ArrayList<String> urls2) {
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls2);
			intent.putExtra("image_index", position);
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Built again in every convert, so a recycled row always praises the post it currently shows.
	 */
	class praiseListener implements View.OnClickListener {
		private final HashMap<String, String> data;
		private final ViewHolder helper;
		
		public praiseListener(HashMap<String, String> data, ViewHolder helper) { 
			this.data = data;
			this.helper = helper;
		}
		
		@Override
		public void onClick(View v) {
			setPraiseEvent(data, helper);
		}
		
	}
	

	/**
	 * Sends the post id as masterid and the holder position. The reply screen returns both
	 * position and count under result 6, which onActivityResult writes into mRowsTotal at that
	 * index.
	 */
	class replyListener implements View.OnClickListener {
		private final HashMap<String, String> data;
		private final ViewHolder helper;
		
		public replyListener(HashMap<String, String> data, ViewHolder helper) { 
			this.data = data;
			this.helper = helper;
		}
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(GrowupLogActivity.this, GrowuplogReplyActivity.class);
			i.putExtra("masterid",data.get("id"));
			i.putExtra("position",helper.getPosition());
			i.putExtra("mPageNum",mPageNum);
			startActivityForResult(i, 6);
			overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
		}
	}
	
	
	/**
	 * Sharing takes two steps: the server call gets the link, then the share dialog runs. A
	 * completed share reaches handler as MSG_SHARE_COUNT to bump the shown count.
	 */
	class shareListener implements View.OnClickListener{
		private HashMap<String, String> data;
		private ViewHolder helper;
		private String path;
		
		public shareListener(String path,HashMap<String,String>data,ViewHolder helper){
			this.data = data;
			this.helper = helper;
			this.path = path;
		}
		@Override
		public void onClick(View view) {
			
			final String id = data.get("id");

			final String s = data.get("sharetotal");
			showProgress(GrowupLogActivity.this, "正在请求链接...");
			JSONObject request = doShare(id).getJsonObject();
			LogUtil.d(GrowupLogActivity.TAG, request.toString());
			MyRequest.requestPost("http://api.growup.example/jsonclient", request, GrowupLogActivity.TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response) {
					LogUtil.d(GrowupLogActivity.TAG,response.toString());

					hideProgress();
					try {
						JSONObject jo = new JSONObject(response.toString());
						if ("0".equals(jo.getString("code"))) {
							// If the reply has no shareurl, this fixed link is used. A code other
							// than "0" opens no share dialog.
							String shareurl = "http://www.share-home.example/";
							if (jo.has("shareurl")) {
								shareurl = jo.getString("shareurl");
							}
							onekeyShare(shareurl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					hideProgress();
					LogUtil.d(GrowupLogActivity.TAG,error);
				}
			});
		}
		
		/**
		 * Shares the post text under a fixed title, with every link field set to shareurl and the
		 * first image attached when there is one. Silent mode and dialog mode skip the edit page,
		 * and SSO is turned off for authorisation.
		 */
		private void onekeyShare(String shareurl) {
			OnekeyShare oks = new OnekeyShare();
				// title标题
				oks.setTitle("米信成长日志");
				// text是分享文本
				oks.setText(data.get("content"));
				// imageUrl是图片的网络地址
				if (path!=null){
					oks.setImageUrl(path);
				}
				// titleUrl是标题的网络链接
				oks.setTitleUrl(shareurl);
				// url是分享内容的链接
				oks.setUrl(shareurl);
				// site是分享此内容的网站名称
				oks.setSite(getResources().getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl(shareurl);		
				// 直接分享，不显示编辑页
				oks.setSilent(true);

                oks.setShareFromQQAuthSupport(false);
                // 设置主题
                oks.setTheme(OnekeyShareTheme.CLASSIC);
                // 使用对话框模式
                oks.setDialogMode();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				oks.setCallback(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action,
					Throwable throwable) {
						Log.d(TAG, "onError "+action+":"+platform.toString()+"--"+throwable.toString());
					}

					@Override
					public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
						Log.d(TAG, "onComplete "+action+":"+platform.toString()+"--"+result.toString());
						// handler was built with the activity, so posting here makes updateItemUI
						// run on that thread, whatever thread calls onComplete.
						Message msg = new Message();
						msg.what = MSG_SHARE_COUNT;
						Bundle bundle = new Bundle();
						// The count is read from the map when the share finishes, and updateItemUI
						// adds one only for display.
						bundle.putString("sharetotal", data.get("sharetotal"));
						msg.obj = helper;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void onCancel(Platform platform, int action) {
						Log.d(TAG, "onCancel "+action+":"+platform.toString());
					}
				});
               
				oks.show(GrowupLogActivity.this);
		}
	}
	
	/**
	 * Offers delete on a long press, but only for the user's own posts. It returns false in every
	 * case.
	 */
	class DeleteListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			// The list header reports a negative row id, so a long press on it does nothing.
			if (rowId < 0){
				return false;
			}
			// Turns the list position into an index in mRowsTotal by removing two leading
			// positions. For example, position 5 with rowId 3 becomes index 3.
			if (position>rowId){
				position = position-2;
			}
			final String id = mRowsTotal.get(position).get("id");
			final String mobile = mRowsTotal.get(position).get("mobile");
			// Only a post whose mobile equals the current cid gets the delete dialog.
			if (getApp().getCid().equals(mobile)){
				new AlertDialog.Builder(GrowupLogActivity.this)
				.setTitle("请选择")
				.setPositiveButton("删除", new DialogListener(id,position))
				.setNegativeButton("取消", null).show();
				
			}
			return false;
		}

	}
	
	/**
	 * Sends delete command 103, action 4, for one post. On any successful HTTP reply it removes
	 * index position from mRowsTotal without reading the response code, then scrolls to that spot.
	 * Failures only show a toast.
	 */
	class DialogListener implements DialogInterface.OnClickListener{

		private String id;
		private int position;
		
		public DialogListener(String id,int position) {
			super();
			this.id = id;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			JSONObject request = doDelete().getJsonObject();
			LogUtil.d(TAG, request.toString());

			// Giving JsonObjectRequest a body makes Volley send it as a POST. It is queued through
			// the app rather than MyRequest.
			JsonObjectRequest req = new JsonObjectRequest("http://api.growup.example/jsonclient",request,new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG,response.toString());
					Toast.makeText(GrowupLogActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					mRowsTotal.remove(position);
					adapter.notifyDataSetChanged();
					ListView actualListView = listView.getRefreshableView();
					actualListView.setSelectionFromTop(position,40);
				}
			},new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(GrowupLogActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					LogUtil.d(TAG,error);
				}
			});
			getApp().addToRequestQueue(req);
		}
		
		private JsonRequest doDelete() {
			JsonRequest req = new JsonRequest();
			req.put("cmd", "103");
			req.put("action", "4");
			req.put("cid", getApp().getCid());
			req.put("tid", "0");	
			req.put("id",id);
			return req;		
		}

	}
	
	/**
	 * Supplies the thumbnail cells for one post's image grid from its filtered URL list. Each cell
	 * is as tall as viewWidth and as wide as its column.
	 */
	public class AppGridAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> mImagePathsList;
		public AppGridAdapter(Context context,ArrayList<String> urls) {

			mContext = context;
			mImagePathsList = urls;
		}

		@Override
		public int getCount() {
			return mImagePathsList.size();
		}

		@Override
		public Object getItem(int position) {

			return mImagePathsList.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			// Inflates a cell once and caches its ImageView in the view tag, so recycled cells
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sc_growuplog_gridview_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_Icon);
				convertView.setTag(holder);
			}

			else {

				holder = (Holder) convertView.getTag();

			}

            if(mImagePathsList.equals("null;")){
                holder.imageView.setVisibility(View.GONE);
            }else{
                // RGB_565 uses two bytes per pixel instead of four, halving the memory of each
                // decoded thumbnail. These options are rebuilt on every getView call.
                DisplayImageOptions options = new DisplayImageOptions.Builder()  
                .cacheInMemory(true)  
                .cacheOnDisk(true)  
                .bitmapConfig(Bitmap.Config.RGB_565)  
                .build();  
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewWidth));
                ImageLoader.getInstance().displayImage(mImagePathsList.get(position), holder.imageView, options);
            }
			return convertView;
		}
        private class Holder {
			private ImageView imageView;
		}
	}

	/**
	 * Runs share follow-ups on the thread that built the activity. MSG_SHARE needs "id" and
	 * "sharetotal" in the bundle and the row's ViewHolder in obj. MSG_SHARE_COUNT needs only
	 * "sharetotal" and the holder.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_SHARE:
					Bundle bundle = msg.getData();
					String idString = (String)bundle.get("id");
					String sharetotalString = (String)bundle.get("sharetotal");
                    ViewHolder helper = (ViewHolder) msg.obj;
				    completeShare(idString,sharetotalString,helper);
				    break;
				case MSG_SHARE_COUNT:
					String sharetotalString1 = (String)msg.getData().get("sharetotal");
					ViewHolder helper1 = (ViewHolder) msg.obj;
					updateItemUI(sharetotalString1,helper1);
					break;
			}
		}
	};
	
}
