/*
 * Shows a list of nearby users built from the device's current location. onCreate starts a
 * location client; the first fix is stored in mMyPosition and posted to the handler, which stops
 * the client and uploads the position. A successful upload triggers fetchData2, which queries one
 * page of nearby users for the chosen type. parseResult turns that page into maps sorted by
 * distance, and querySexDate filters them into a fresh adapter. Pull-to-refresh flags from the
 * base class control page-number changes in doQuery and the completion handling in both query
 * callbacks, while onResume and onPause restart and stop location updates.
 */
package com.norneren.client.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.NearbyAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近
 */
public class NearbyActivity extends LemiActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private NearbyAdapter adapter;// 数据适配器
	private String TAG = "NearbyActivity";
	private TextView btnScreen;
	private PullToRefreshListView nearbyListview;
	/**
	 * Holds the full, unfiltered, distance-sorted rows of the latest non-empty page; querySexDate
	 * reads it to build what the list actually shows.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	RelativeLayout empty;
	LocationClient mLocClient;
	private BDLocation mMyPosition;
	AlertDialog alertDialog;
	/**
	 * Location callbacks are passed through this handler so the stop and upload run on the
	 * handler's thread; 0 is the only message sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Stopping after the first fix keeps the periodic scan from uploading again;
				// onResume restarts it only while no position is stored.
				if (mLocClient.isStarted()) {
					mLocClient.stop();
				}
				uploadMyLocation();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Index into typeStrs; 3 selects "3", the oper sent by fetchData2, and nothing in this class
	 * changes it.
	 */
	private int checkedItem = 3;
	/**
	 * Index into sexStrs; 2 is the "全部" entry, so every row is shown until the dialog picks
	 * another.
	 */
	private int checkedSexItem = 2;
	private String[] typeStrs = { "0", "1", "2", "3" };
	private String[] sexStrs = { "男", "女", "全部" };
	/**
	 * Cleared when a load-more returns no rows or fails, so doQuery stops advancing mPageNum; set
	 * again whenever a page has rows.
	 */
	private boolean hasNextPage = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		setBackEvent();
		mLoadingView = findViewById(R.id.ly_loading);
		btnScreen = (TextView) findViewById(R.id.nearby_screen);
		btnScreen.setOnClickListener(this);
		nearbyListview = (PullToRefreshListView) findViewById(R.id.nearby_listview);
		empty = (RelativeLayout) findViewById(R.id.empty_list_item);
		nearbyListview.setOnItemClickListener(this);
		initIndicator(nearbyListview);
		initRefreshListener(nearbyListview);

		// Without a network no location client is created, so mLocClient stays null and the null
		// checks in onResume and onPause skip it.
		if (checkNetState()) {
			mLocClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// A null fix only reveals the empty view; no upload or query follows.
					if (location == null) {
						empty.setVisibility(View.VISIBLE);
					} else {
						mMyPosition = location;
						handler.sendEmptyMessage(0);
					}

				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// Asks for a fix every 30000 ms (30 s) until the client is stopped.
			option.setScanSpan(30000);
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	private void uploadMyLocation() {
		if (mMyPosition != null) {
			final JSONObject request = doUpload().getJsonObject();
			LogUtil.d(TAG, request.toString());
			MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {

				@Override
				public void onMySuccess(JSONObject result) {
					LogUtil.d(TAG, result.toString());
					doResult(result);

				}

				@Override
				public void onMyError(VolleyError error) {
					LogUtil.d(TAG, error);

				}

			});

		}
	}

	@Override
	public void fetchData2() {
		queryDate(typeStrs[checkedItem]);
	}

	private void doResult(JSONObject result) {
		try {
			// Only code "0" moves on to the list query; any other code shows a failure dialog, and
			// a missing code ends in the catch and is only logged.
			if ("0".equals(result.getString("code"))) {
				fetchData2();
			} else {
				showDialogOneWithClose(NearbyActivity.this, getString(R.string.prompt_information),
						getString(R.string.fail_search_nearby));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	private void queryDate(String oper) {
		final JSONObject request = doQuery(oper).getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				mLoadingView.setVisibility(View.GONE);
				parseResult(result);

			}

			@Override
			public void onMyError(VolleyError error) {
				mLoadingView.setVisibility(View.GONE);
				// A failed refresh still closes the pull gesture, and a failed load-more also
				// stops further page advances.
				if (isFresh) {
					isFresh = false;
					nearbyListview.onRefreshComplete();
					if (isDownFresh) {
						isDownFresh = false;
					}
					if (isUpFresh) {
						isUpFresh = false;
						hasNextPage = false;
					}
				}
				LogUtil.d(TAG, error);

			}

		});

	}

	protected void parseResult(JSONObject result) {
		ArrayList<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
		try {
			if ("0".equals(result.getString("code"))) {
				JSONArray jsonArray = result.getJSONArray("body");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("id", jsonObject.optString("id"));
					// A trailing ".0" is cut so "12.0" shows as "12", while "12.5" is kept; the
					// sort below still parses either form as a double.
					String d = jsonObject.optString("d");
					if (d.endsWith(".0")) {
						d = d.substring(0, d.length() - 2);
					}
					item.put("d", d);
					String loctime = jsonObject.optString("loctime");
					// Rows with a blank loctime are kept without a loctime key; rows whose time
					// Util.getBeforeTime reports as "TimeOut" are dropped entirely.
					if (!loctime.trim().isEmpty()) {
						String time = Util.getBeforeTime(loctime, "yyyy-MM-dd HH:mm:ss");
						if ("TimeOut".equals(time)) {
							continue;
						}
						item.put("loctime", time);
					}
					item.put("cphotourl", jsonObject.optString("cphotourl"));
					item.put("mobile", jsonObject.optString("mobile"));
					item.put("username", jsonObject.optString("username"));
					item.put("sex", jsonObject.optString("sex"));
					item.put("labelname", jsonObject.optString("labelname"));
					item.put("oper", jsonObject.optString("oper"));
					item.put("student", jsonObject.optString("student"));
					tempData.add(item);
				}
				if (tempData.size() > 0) {
					// Sorts by numeric distance ascending, so "3" comes before "12", unlike string
					// order.
					Collections.sort(tempData, new Comparator<HashMap<String, String>>() {
						@Override
						public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
							double value1 = Double.parseDouble(object1.get("d"));
							double value2 = Double.parseDouble(object2.get("d"));
							if (value1 > value2) {
								return 1;
							} else if (value1 < value2) {
								return -1;
							} else
								return 0;
						}
					});
					// data is replaced only when the page has rows; an empty page leaves the
					// previous list on screen.
					data = tempData;
					// Re-applies the current sex choice so a newly loaded page respects the filter
					// picked in the dialog.
					querySexDate(sexStrs[checkedSexItem]);
					nearbyListview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					hasNextPage = true;
				}
				if (isFresh) {
					if (isDownFresh) {
						nearbyListview.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						nearbyListview.getRefreshableView().setSelectionFromTop(data.size(), 40);
						// An empty load-more clears hasNextPage and shows a toast, so the next
						// pull-up resends the same page number.
						if (tempData.size() == 0) {
							hasNextPage = false;
							Toast.makeText(this, getString(R.string.nodata_can_load), Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
					nearbyListview.onRefreshComplete();
				} else if (data.size() == 0) {
					nearbyListview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Builds the list query from the stored fix. tid falls back to cid when no current child is
	 * set, and loc falls back to a fixed city name when the fix has no city.
	 */
	private JsonRequest doQuery(String oper) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "85");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		if (getApp().getCurChild() == null) {
			req.put("tid", getApp().getCid());
		} else {
			req.put("tid", getApp().getCurChild().getTid());
		}
		if (mMyPosition.getCity() != null) {
			req.put("loc", mMyPosition.getCity());
		} else {
			req.put("loc", "深圳市");
		}
		req.put("bdx", String.valueOf(mMyPosition.getLongitude()));
		req.put("bdy", String.valueOf(mMyPosition.getLatitude()));
		req.put("oper", oper);
		// Moves the page number before sending, once per pull. For example, with mPageNum 2, a
		// pull-up with hasNextPage gives 3; a pull-down gives 1, and the number never drops below
		// 1.
		if (isUpFresh) {
			if (hasNextPage) {
				mPageNum++;
			}
		}
		if (isDownFresh) {
			if (mPageNum > 1) {
				mPageNum--;
			}
		}
		req.put("currpage", mPageNum + "");
		return req;
	}

	/**
	 * Uses the same identity fields as doQuery plus the coordinates, with oper fixed at "1", and
	 * sends no city or page.
	 */
	private JsonRequest doUpload() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "85");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		if (getApp().getCurChild() == null) {
			req.put("tid", getApp().getCid());
		} else {
			req.put("tid", getApp().getCurChild().getTid());
		}
		req.put("bdx", String.valueOf(mMyPosition.getLongitude()));
		req.put("bdy", String.valueOf(mMyPosition.getLatitude()));
		req.put("oper", "1");
		return req;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_screen:
			// Any dialog still showing is dismissed before a new one replaces the alertDialog
			// reference.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(sexStrs, checkedSexItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					// Choosing the option that is already checked only closes the dialog.
					if (which != checkedSexItem) {
						checkedSexItem = which;
						querySexDate(sexStrs[checkedSexItem]);
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * "全部" copies every row from data; any other string keeps only rows whose sex value equals it
	 * exactly. The new list holds the same map objects as data, and each call installs a new
	 * adapter.
	 */
	protected void querySexDate(String string) {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		if (!string.equals("全部")) {
			for (HashMap<String, String> hashMap : data) {
				if (string.equals(hashMap.get("sex"))) {
					arrayList.add(hashMap);
				}
			}
		} else {
			arrayList.addAll(data);
		}

		adapter = new NearbyAdapter(this, arrayList);
		nearbyListview.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int pos = 0;
		// For example, position 1 with id 0 maps to adapter index 0.
		if (position > id) {// 下拉刷新是-1
			pos = position - 1;
		} else {
			pos = position;
		}
		HashMap<String, String> itemMaps = (HashMap<String, String>) adapter.getItem(pos);
		String idString = itemMaps.get("id");
		String nameString = itemMaps.get("username");
		String mobile = itemMaps.get("mobile");
		String oper = itemMaps.get("oper");
		String photourl = itemMaps.get("cphotourl");
		String studentInfo = itemMaps.get("student");
		// The detail screen opens only when both id and oper are present in the row; otherwise a
		// prompt dialog is shown.
		if (idString != null && oper != null) {
			Intent intent = new Intent(this, NearbyDetailActivity.class);
			intent.putExtra("id", idString);
			intent.putExtra("name", nameString);
			intent.putExtra("mobile", mobile);
			// The photo extra is added only when present; the detail screen's chat handler checks
			// it before opening a conversation.
			if (photourl != null) {
				intent.putExtra("cphotourl", photourl);
			}
			intent.putExtra("oper", oper);
			intent.putExtra("studentInfo", studentInfo);
			startActivity(intent);
			this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		} else {
			showDialogOne(this, getString(R.string.prompt), getString(R.string.nodata_query_detail));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(NearbyActivity.this, UmengEventKey.mxVersion + TAG);
		// Restarts location only when a client exists, no fix has been stored yet and the client
		// is not already running.
		if (mLocClient != null && mMyPosition == null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	protected void onPause() {
		// Location updates stop whenever the screen leaves the foreground, so no fix is taken
		// while paused.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onPause(this);
	}

}
