/*
 * Shows a paged, pull-to-refreshable list of activities fetched as JSON over Volley, filtered by
 * city, type, a free/all price switch and a three-way issys switch. onCreate wires the views and
 * restores the saved city and type, then queryTypeData loads the type list and chains the first
 * fetchData2. Every filter change resets mPageNum to 1 and calls fetchData2, which builds its
 * request in doQuery and hands the reply to showData. showData merges each page into mRowsTotal,
 * the list the adapter is bound to. City and type choices come back through onActivityResult and
 * are saved under keys suffixed with getApp().getCid(), so each cid keeps its own choices.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.ActivityReplyActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.adapter.InterestActivityAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the filter bar and popup items, as the list's item listener,
 * and as the adapter's CallBack for the reply action.
 */
public class InterestActivity extends LemiActivity implements View.OnClickListener ,AdapterView.OnItemClickListener, CommonAdapter.CallBack{
	private PullToRefreshListView listView;
	private TextView	tvTitle;
	private InterestActivityAdapter adapter;
	private View mCity;
	private View mType;
	private String typeid;
	private String typename;
	private String cityid;
	private String cname;
	private String pid;
	private String pname;
    private LinearLayout ll_type_isfree;
    private TextView tv_type_isfree;
    private PopupWindow popupWindow_isFree;
    private LinearLayout ll_type_mixin;
    private TextView tv_type_mixin;
    private PopupWindow popupWindow_isMiXin;
	private static String TAG=InterestActivity.class.getSimpleName();
	/**
	 * Filled only by showTypeData and handed to TypeGridActivity through getApp().setTypeList;
	 * while it is null or empty, tapping the type filter opens nothing.
	 */
	public List<HashMap<String, String>> typeRows;
	
	/**
	 * Sent as "price" only while isFree is true; the 免费 item sets it to "0".
	 */
	private String price;
	private Boolean isFree=false;
	/**
	 * Tri-state filter: true asks for 米信活动, false for 其他活动, and null leaves issys out of the
	 * request.
	 */
	private Boolean isMiXin=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		mLoadingView = findViewById(R.id.ly_loading);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		mCity = findViewById(R.id.tvcity);
		mType = findViewById(R.id.tv_type);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// The adapter receives mRowsTotal itself, and showData appends into that same list, so
		// clearing or filling mRowsTotal changes what the adapter shows.
		adapter = new InterestActivityAdapter(InterestActivity.this, mRowsTotal,R.layout.item_interest_activity);
		adapter.setCallBack(this);
		initIndicator(listView);
		initRefreshListener(listView);
		// Must run after tvTitle is looked up above, because initTypeView sets the title text.
		initTypeView();
		showCity();
		showType();
		initClick();
		// Without a network connection neither request is sent, so the list stays empty until a
		// filter action calls fetchData2.
		if (checkNetState()) {
			setBackEvent();
			queryTypeData();
		}
	}
	private void initClick() {
		mCity.setOnClickListener(this);
		mType.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	private void initTypeView() {
		this.ll_type_isfree = (LinearLayout) findViewById(R.id.ll_type_isfree);
		this.tv_type_isfree = (TextView)this.findViewById(R.id.tv_type_isfree);
		this.ll_type_mixin = (LinearLayout) findViewById(R.id.ll_type_mixin);
		
		this.tv_type_mixin = (TextView)this.findViewById(R.id.tv_type_mixin);
		
		ll_type_isfree.setOnClickListener(this);
		ll_type_mixin.setOnClickListener(this);
		 // When the launching intent sets "hide", the issys filter is removed and the title reads
		 // 米信活动 instead of 活动.
		 boolean hide = getIntent().getBooleanExtra("hide", false);
		 this.ll_type_mixin.setVisibility(hide?View.GONE:View.VISIBLE);
		 tvTitle.setText(hide?"米信活动":"活动");
	}
	private void showCity() {
		// Restores the last city chosen for this cid; with nothing saved, the label falls back to
		// 城市 and cityid to "".
		String cid = getApp().getSharedPreferencesValues(
				"FIND_CHANNEL_CID" + getApp().getCid(), "");
		String cityname = getApp().getSharedPreferencesValues(
				"FIND_CHANNEL_CNAME" + getApp().getCid(), "城市");
		if (cid != null) {
			cityid = cid;
		}
		if (cityname != null) {
			cname = cityname;
			setItemText(R.id.city, cname);
		}
	}
	/**
	 * Inflates a new menu view and binds its three items to onClick on every call.
	 */
	private void showIsFreePopupWindow() {
		// 利用layoutInflater获得View
		View popView_isFree = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
		popView_isFree.findViewById(R.id.tv_menu_type_free_yes).setOnClickListener(this);
		popView_isFree.findViewById(R.id.tv_menu_type_free_no).setOnClickListener(this);
		popView_isFree.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);

		// The window is created only on the first call and keeps that first view as its content;
		// later calls discard the newly inflated view and re-show the window only when it is
		// hidden.
		if (popupWindow_isFree == null) {
			popupWindow_isFree = new PopupWindow(popView_isFree,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 设置背景
			popupWindow_isFree.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击popupwindow外屏幕其它地方消失
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int densityDpi = dm.densityDpi;

			popupWindow_isFree.setOutsideTouchable(true);
			popupWindow_isFree.setFocusable(true);
			popupWindow_isFree.setContentView(popView_isFree);
			// 设置好参数之后再show
			popupWindow_isFree.showAsDropDown(tv_type_isfree);
		} else {
			if (!popupWindow_isFree.isShowing()) {
				popupWindow_isFree.showAsDropDown(tv_type_isfree);
			}

		}
	}
	
	private void showMixinPopupWindow() {
		// 利用layoutInflater获得View
		View popView_isMixin = LayoutInflater.from(this).inflate(R.layout.menu_type_ismixin, null);
		popView_isMixin.findViewById(R.id.tv_menu_type_mixin_yes).setOnClickListener(this);
		popView_isMixin.findViewById(R.id.tv_menu_type_mixin_other).setOnClickListener(this);
		popView_isMixin.findViewById(R.id.tv_menu_type_mixin_all).setOnClickListener(this);

		if (popupWindow_isMiXin == null) {
			popupWindow_isMiXin = new PopupWindow(popView_isMixin,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 设置背景
			popupWindow_isMiXin.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击popupwindow外屏幕其它地方消失
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int densityDpi = dm.densityDpi;

			popupWindow_isMiXin.setOutsideTouchable(true);
			popupWindow_isMiXin.setFocusable(true);
			popupWindow_isMiXin.setContentView(popView_isMixin);
			// 设置好参数之后再show
			popupWindow_isMiXin.showAsDropDown(tv_type_mixin);
		} else {
			if (!popupWindow_isMiXin.isShowing()) {
				popupWindow_isMiXin.showAsDropDown(tv_type_mixin);
			}

		}
	}
	/**
	 * Restores the saved type id and name for this cid, using null as the default; a field and the
	 * label are updated only when the stored value is not null.
	 */
	private void showType() {
		String value = "";
		String typeid =  getApp().getSharedPreferencesValues(
				"FIND_CHANNEL_TYPE_ID" + getApp().getCid(), null);
		String typename =  getApp().getSharedPreferencesValues(
				"FIND_CHANNEL_TYPE_NAME" + getApp().getCid(), null);
		value = typename;
		if (typeid != null) {
			this.typeid = typeid;
		}
		if (value != null) {
			this.typename = value;
			setItemText(R.id.type, value);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_type:

			// The type grid gets the rows through the application object and the current label as
			// "classname", and it answers through onActivityResult under result code 106.
			if (typeRows != null && !typeRows.isEmpty()) {
				getApp().setTypeList(typeRows);
				Intent intent = new Intent(this, com.norneren.client.ui.TypeGridActivity.class);
				intent.putExtra("classname", getItemText(R.id.type));
				startActivityForResult(intent, 106);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			} else {
				LogUtil.d(TAG,
						"typelist null");
			}

			break;
		// Closing any open dropdown first keeps at most one of the two popups on screen.
		case R.id.ll_type_isfree:
			dismissPopupWindow();
			showIsFreePopupWindow();
			break;
		case R.id.ll_type_mixin:
			dismissPopupWindow();
			showMixinPopupWindow();
			break;
		// Opens the province picker with "All" set; its result comes back under 105 and may lead
		// to a second city step under 107.
		case R.id.tvcity:
			Intent i = new Intent(this, com.norneren.client.ui.ProvinceActivity.class);
			i.putExtra("All", true);
			i.putExtra("city", getItemText(R.id.city));
			startActivityForResult(i, 105);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		// Each filter item that refetches also resets mPageNum to 1, so showData replaces
		// mRowsTotal instead of appending to it.
		case R.id.tv_menu_type_free_yes:
			dismissPopupWindow();
			isFree=true;
			// price is only sent while isFree is true, so choosing 全部 drops the price filter even
			// though price keeps the value "0".
			price="0";
			this.tv_type_isfree.setText("免费");
			mPageNum = 1;
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData2();
			break;
		case R.id.tv_menu_type_free_no:
			dismissPopupWindow();
			this.tv_type_isfree.setText("收费");
			break;
		case R.id.tv_menu_type_free_all:
			dismissPopupWindow();
			this.tv_type_isfree.setText("全部");
			isFree=false;
			mPageNum = 1;
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData2();
			break;
		case R.id.tv_menu_type_mixin_yes:
			//米信圈活动
			dismissPopupWindow();
			this.tv_type_mixin.setText("米信活动");
			isMiXin=true;
			mPageNum = 1;
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData2();
			break;
		case R.id.tv_menu_type_mixin_other:
			//其他活动
			dismissPopupWindow();
			this.tv_type_mixin.setText("其他活动");
			isMiXin=false;
			mPageNum = 1;
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData2();
			break;
		case R.id.tv_menu_type_mixin_all:
			//全部活动
			dismissPopupWindow();
			this.tv_type_mixin.setText("全部活动");
			isMiXin=null;
			mPageNum = 1;
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData2();
			break;
		default:
			break;
		}

	}

	/**
	 * Used before opening either popup and again from finish, so no dropdown stays attached to the
	 * window when the activity closes.
	 */
	private void dismissPopupWindow() {
		if (popupWindow_isMiXin!=null && popupWindow_isMiXin.isShowing()) {
			popupWindow_isMiXin.dismiss();
		}
		if (popupWindow_isFree!=null && popupWindow_isFree.isShowing()) {
			popupWindow_isFree.dismiss();
		}
		
	}
	private void queryTypeData() {

		JSONObject json =queryType().getJsonObject();
		LogUtil.d(TAG, json.toString());
		// The first list load is chained after the type data request, whether it succeeds or fails.
		MyRequest.requestPost("http://api.example/jsonclient", json, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						showTypeData(result.toString());
						fetchData2();
					}

					@Override
					public void onMyError(VolleyError result) {
						LogUtil.d(TAG, result.toString());
						fetchData2();
					}
				});

	}
	/**
	 * Uses the same cmd, tid and cid as doQuery, but action "15" and no filters or page number.
	 */
	private JsonRequest queryType() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "15");
		/* 普通查询 */
		req.put("tid", getApp().getMy().getId());// 用户编号
		req.put("cid", getApp().getCid());// 企业的编号
		return req;
	}
	 /**
	  * Updates typeRows only when the reply's code is "0": a non-empty body is parsed and the raw
	  * reply is saved under TAG + "-ACTIVETYPE", while an empty body gives an empty list. Any
	  * other code leaves typeRows as it was, and parse errors are only logged.
	  */
	 protected void showTypeData(String response) {
	        try {
	        	 
	            JSONObject jo = new JSONObject(response);
	            if ("0".equals(jo.getString("code"))) {
	            	JSONArray ja = jo.getJSONArray("body");
					if (ja.length() > 0) {
						typeRows = parseTypeRows(ja);
						saveToData(TAG+"-ACTIVETYPE", response);
					} else {
						typeRows = parseTypeRows(null);
					}
	            }
	        } catch (Exception ex) {
	        	LogUtil.d("showData", ex);
	        }

	    }
	 
	 /**
	  * Maps each element's "pid" to "id" and its "typename" to "name". An element missing either
	  * key throws inside the loop and is skipped, so the result can be shorter than ja. A null ja
	  * yields an empty list.
	  */
	 public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {

			List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					try {
						JSONObject json = ja.getJSONObject(i);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("id", json.getString("pid"));
						hash.put("name", json.getString("typename"));
						listvalue.add(hash);
					} catch (Exception e) {
						LogUtil.d("activity", e);
					}
				}
				if (!listvalue.isEmpty()) {
					// The ids are compared as strings in descending order, so "9" sorts ahead of
					// "10".
					Collections.sort(listvalue,
							new Comparator<HashMap<String, String>>() {
								@Override
								public int compare(HashMap<String, String> object1,
										HashMap<String, String> object2) {
									return object2.get("id")
											.compareTo(object1.get("id"));
								}
							});
				}
			}
			return listvalue;
		}
	

	@Override
	public void fetchData2() {

		// On success the loading view is hidden, the list is shown again, and showData does the
		// merge and the refresh bookkeeping.
		JSONObject json =doQuery().getJsonObject();
		LogUtil.d(TAG, json.toString());
		MyRequest.requestPost("http://api.example/jsonclient", json, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						mLoadingView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						showData(result.toString());
					}

					@Override
					public void onMyError(VolleyError result) {
						LogUtil.d(TAG, result.toString());
						mLoadingView.setVisibility(View.GONE);
						// Clearing all three flags stops the pull-to-refresh indicator, so the
						// next pull is not treated as pending.
						if (isFresh) {
							listView.onRefreshComplete();
							isFresh = false;
							isDownFresh = false;
							isUpFresh = false;
						}
					}
				});

	
	}
	/**
	 * Builds the list request from the current filter fields and moves the page counter according
	 * to the refresh direction, so it must be called only once per fetch.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "1");
	
		/* 普通查询 */
		req.put("tid", getApp().getMy().getId());// 用户编号
		req.put("cid", getApp().getCid());// 企业的编号
				
		// A null cityid, as set when the province picker returns pid "0", is sent as cityid "0".
		if (cityid != null) {// 市编号
			req.put("cityid", cityid);
		} else {
			req.put("cityid", "0");
		}
		// A type id of "0" or null sends no ptid, so the list is not filtered by type.
		if (typeid != null && !"0".equals(typeid)) {// 类别编号
			req.put("ptid", typeid);
		}
		if (isFree && price != null) {
			req.put("price", price);
		}
		// 米信活动 asks for issys "1", 其他活动 for "0"; 全部活动 (null) leaves it out.
		if (isMiXin != null) {
			req.put("issys", isMiXin ? "1" : "0");
		}
		// For a load-more request, page 1 always advances to 2. From a later page the counter
		// advances only when the previous batch in rows had entries, so after an empty page 3 the
		// request asks for page 3 again.
		if (isUpFresh) {
			if (mPageNum ==1) {
				mPageNum++;
			}else if (rows.size() != 0) {
				mPageNum++;
			}
		}
		// Pull-down always restarts at page 1, which makes showData clear mRowsTotal before adding
		// the new rows.
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));// 当前页面
		return req;
	}

	@Override
	protected void showData(String response){
		
		try {
		JSONObject jo=new JSONObject(response);
		if("0".equals(jo.getString("code"))){
		 if (jo.has("body")) {
			 if (jo.getJSONArray("body").length() < 1) {
				 rows = parseRows(null);
				 
			 }else {
				 JSONArray ja = jo.getJSONArray("body");
				 
				 rows = parseRows(ja);
			 }
        }else {
        	 rows = parseRows(null);
        }
		if (rows != null) {
			// pos ends up as the row count before this batch is added; for example, 20 loaded rows
			// plus a 10-row page 2 gives pos 20, and the list then scrolls to row 20.
			pos = mRowsTotal.size();
			if (mPageNum == 1) {
				mRowsTotal.clear();
			}
			pos = mRowsTotal.size();
			mRowsTotal.addAll(rows);
			adapter.bindData(mRowsTotal);
		}
		// Only a first page reattaches the adapter and decides between the list and the empty
		// placeholder; later pages just extend the bound data.
		if (mPageNum == 1) {
			listView.setAdapter(adapter);
			initList();
		}
		if (isFresh) {
			listView.onRefreshComplete();
			if (isDownFresh) {
				listView.getRefreshableView().setSelection(0);
				isDownFresh = false;
			}
			// When load-more is finished, the list scrolls to the first new row 40 pixels from the
			// top. An empty batch instead shows the 没有内容可以加载了 toast.
			if (isUpFresh) {
				adapter.notifyDataSetChanged();
				listView.getRefreshableView().setSelectionFromTop(pos, 40);
				if (rows.size() == 0) {
					Toast.makeText(InterestActivity.this, "没有内容可以加载了！",
							Toast.LENGTH_SHORT).show();
				}
				isUpFresh = false;
			}
			isFresh = false;
		}
		
		}
		else if (isFresh) {
			// A reply whose code is not "0" still ends a pending refresh, so the indicator does
			// not stay on screen.
			listView.onRefreshComplete();
			isFresh = false;
			isDownFresh = false;
			isUpFresh = false;
		}
		}catch (Exception e) {
			LogUtil.d("showData", e);
		}
	}

	/**
	 * Reads "id" and "actionlognum" with getString, so an element missing either key throws and is
	 * dropped. Every other field uses optString and falls back to "", and "outsideurl" is stored
	 * only when it is present.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {

		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("name", json.optString("name"));
					hash.put("time", json.optString("time"));
					hash.put("endtime", json.optString("endtime"));
					hash.put("principal", json.optString("principal"));// 发布者名称
					hash.put("praisestate", json.optString("praisestate"));
					hash.put("reality_num", json.optString("reality_num"));// 实际数量
					hash.put("photourl", json.optString("photourl"));// 活动封面
					hash.put("criterion", json.optString("criterion"));// 活动标准
					hash.put("address", json.optString("address"));// 发布地址
					hash.put("praisecount", json.optString("praisecount"));// 点赞数
					hash.put("replytotal", json.optString("replytotal"));// 评论数
					hash.put("content", json.optString("content"));
					hash.put("opername", json.optString("opername"));// 操作者名称
					hash.put("apply_time", json.optString("apply_time"));// 申请截止时间
					hash.put("price", json.optString("price"));// 价格
					hash.put("urltype", json.optString("urltype"));// 判断网页链接
					hash.put("opertime", json.optString("opertime"));// 发布时间
					hash.put("consult", json.optString("consult"));// 报名数量
					hash.put("logo", json.optString("logo"));// 头像
					hash.put("mobile", json.optString("mobile"));// 手机
					hash.put("state", json.optString("state"));// 审核
					hash.put("sponsorstate",
							json.optString("sponsorstate"));// 是活动就发起者1
					hash.put("actionlogstate",
							json.optString("actionlogstate"));// 是否已报名1
					hash.put("state",
							json.optString("state"));// 1通过
					if(json.has("outsideurl"))
					hash.put("outsideurl",
							json.getString("outsideurl"));
					hash.put("actionlognum",
							json.getString("actionlognum"));
					listvalue.add(hash);
				} catch (Exception e) {
					LogUtil.d("activity", e);
				}
			}
			// Orders rows newest first by comparing "opertime" as plain strings, which needs the
			// server's time strings to sort lexically in time order; a missing opertime becomes ""
			// and sorts last.
			if (!listvalue.isEmpty()) {
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object2.get("opertime")
										.compareTo(object1.get("opertime"));
							}
						});
			}
		}
		return listvalue;
	}
	/**
	 * Decides on this page's rows, not on mRowsTotal, and is called only for page 1, so an empty
	 * first page hides the list and shows the 抱歉，没查询到数据！ placeholder.
	 */
	private void initList() {

		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this,"抱歉，没查询到数据！");
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout rly = (RelativeLayout) findViewById(R.id.empty_list_item);
			rly.setVisibility(View.GONE);
		}
	}
	/**
	 * Branches on the result code the child screen returns, not on the request code: 105 is a
	 * province, 107 a city, and 106 a type. Each branch empties mRowsTotal and restarts at page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data){		
	if(result ==105){
			mRowsTotal.clear();
			adapter.notifyDataSetChanged();
			mPageNum = 1;
			pid = data.getStringExtra("pid");// 获取下一级列表编号
			pname = data.getStringExtra("pname");// 获取下一级列表名称
			// Province "0" is saved as the city choice and clears cityid, which doQuery then sends
			// as "0". Any other province opens CityActivity for a second step that returns 107.
			if ("0".equals(pid)) {
				saveToData("FIND_CHANNEL_CID"
						+ getApp().getCid(), pid);
				saveToData("FIND_CHANNEL_CNAME"
						+ getApp().getCid(), pname);
				cityid = null;
				setItemText(R.id.city, pname);
				mLoadingView.setVisibility(View.VISIBLE);
				fetchData2();
			} else {
				Intent i = new Intent(this, com.norneren.client.ui.CityActivity.class);
				i.putExtra("pid", pid);
				i.putExtra("city", getItemText(R.id.city));
				startActivityForResult(i, 107);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
	}
		// The chosen city id and name are saved for this cid before refetching, so showCity
		// restores them the next time the screen opens.
		if (result ==  107) {
			mRowsTotal.clear();
			adapter.notifyDataSetChanged();
			mPageNum = 1;
			cityid = data.getStringExtra("cid");// 获取下一级列表编号
			cname = data.getStringExtra("cname");// 获取下一级列表名称
			setItemText(R.id.city, cname);
			saveToData(
					"FIND_CHANNEL_CID" + getApp().getCid(),
					cityid);
			saveToData(
					"FIND_CHANNEL_CNAME" + getApp().getCid(),
					cname);
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData2();
		}
		// Saves the chosen type and then reloads it through showType, which sets typeid and the
		// label from the saved values before the refetch.
		if(result  == 106){
			mRowsTotal.clear();
			adapter.notifyDataSetChanged();
			mPageNum = 1;
			typeid = data.getStringExtra("typeid");// 获取下一级列表编号
			typename = data.getStringExtra("typename");// 获取下一级列表名称
			
			saveToData("FIND_CHANNEL_TYPE_ID"
					+ getApp().getCid(), typeid);
			saveToData("FIND_CHANNEL_TYPE_NAME"
					+ getApp().getCid(), typename);
			showType();
			if (checkNetState()) {
				mLoadingView.setVisibility(View.VISIBLE);
				fetchData2();
			}
			
		}
	}
	/**
	 * Opens the detail screen, copying the tapped row's fields into extras; "content" and "name"
	 * both carry the row's name.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this,
				com.norneren.client.ui.ActivityDetailActivity.class);
		// The list position is reduced by one before indexing mRowsTotal, so position 1 maps to
		// the first loaded row.
		intent.putExtra("id", mRowsTotal.get(arg2-1).get("id"));
		intent.putExtra("replytotal", mRowsTotal.get(arg2-1).get("replytotal"));
		intent.putExtra("praisecount", mRowsTotal.get(arg2-1).get("praisecount"));
		intent.putExtra("praisestate", mRowsTotal.get(arg2-1).get("praisestate"));
		intent.putExtra("loc", mRowsTotal.get(arg2-1).get("address"));
		intent.putExtra("content", mRowsTotal.get(arg2-1).get("name"));
		intent.putExtra("time", mRowsTotal.get(arg2-1).get("time"));
		intent.putExtra("endtime", mRowsTotal.get(arg2-1).get("endtime"));
		intent.putExtra("name", mRowsTotal.get(arg2-1).get("name"));
		intent.putExtra("opername", mRowsTotal.get(arg2-1).get("opername"));
		intent.putExtra("price", mRowsTotal.get(arg2-1).get("price"));
		intent.putExtra("state", mRowsTotal.get(arg2-1).get("state"));
		intent.putExtra("actionlogstate", mRowsTotal.get(arg2-1).get("actionlogstate"));
		intent.putExtra("sponsorstate", mRowsTotal.get(arg2-1).get("sponsorstate"));
		intent.putExtra("mobile", mRowsTotal.get(arg2-1).get("mobile"));
		this.startActivity(intent);
		
		this.overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}
	/**
	 * Called by the adapter with a zero-based row index, so pos indexes mRowsTotal directly,
	 * unlike onItemClick; the row's id is passed as "masterid".
	 */
	@Override
	public void refresh(int pos) {
		Intent i = new Intent(this, ActivityReplyActivity.class);
		i.putExtra("masterid", mRowsTotal.get(pos).get("id"));
		startActivityForResult(i, 6);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}
	/**
	 * This overload is required by CommonAdapter.CallBack; here it does nothing.
	 */
	@Override
	public void refresh(int type, int pos) {
		
	}
	 /**
	  * The page-start, resume and event calls use the key UmengEventKey.mxVersion + TAG, which
	  * onPause ends with the matching page-end call, so each resume counts as one event.
	  */
	 protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
			MobclickAgent.onResume(this);
			MobclickAgent.onEvent(this, UmengEventKey.mxVersion +TAG);
		}

		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(UmengEventKey.mxVersion +TAG);
			MobclickAgent.onPause(this);
		}
		
		/**
		 * Closes any open popup before the activity finishes, so no dropdown window outlives it.
		 */
		@Override
		public void finish() {
			dismissPopupWindow();
			super.finish();
		}

}
