/*
 * Shows a paged, pull-to-refresh list of entries from a JSON service, optionally filtered by a
 * type the user picks, with each entry's images in a small grid. onCreate wires the list and
 * header, then posts two requests to one endpoint: action 5 for the type list and action 1 for the
 * entries. Every entry response goes through showData, which parses rows into maps and appends
 * them to mRowsTotal, the list the adapter draws. The flags isFresh, isDownFresh, isUpFresh and
 * isNew, together with the static mPageNum, decide which page doQuery asks for and how showData
 * merges it. Results from the new-entry and type screens trigger reloads, and a long press on a
 * row posts an action 4 delete.
 */
package cc.leme.jf.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.photo.util.Bimp;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.TypeGridActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry screen whose list state lives in mRowsTotal; GrowupLogAdapter, the click listeners and the
 * delete dialog all read and change that one list.
 */
public class CorrectedBookActivity extends LemiActivity {

	/**
	 * Log tag; onCreate appends the cid, and the saved type response key is built from this tag,
	 * so it differs per cid.
	 */
	private String TAG = CorrectedBookActivity.class.getSimpleName();

	/**
	 * Rows of the most recent page only; showData replaces it on each response, and doQuery checks
	 * its size to decide whether a pull-up moves on to the next page.
	 */
	public List<HashMap<String, String>> infoRows;
	/**
	 * Parsed type list; the title click hands it to TypeGridActivity through the app object only
	 * when it is non-empty.
	 */
	public List<HashMap<String, String>> typeRows;

	/**
	 * Static, so the current page outlives a single instance of this screen and is shared by every
	 * instance in the process.
	 */
	private static int mPageNum = 1;
	
	private String masterid;

	private GrowupLogAdapter adapter;

	private PullToRefreshListView listView;

	/**
	 * Set after a new entry is saved so that the next doQuery reloads page 1.
	 */
	private boolean isNew = false;

	/**
	 * True while a pull gesture's request is in flight; showData and the fetch error handler use
	 * it to end the refresh animation and clear the direction flags.
	 */
	private boolean isFresh = false;

	/**
	 * Index of the first row of the last appended page; after a pull-up the list scrolls here, so
	 * the user lands on the new rows.
	 */
	public int pos = 0;

	/**
	 * All pages loaded so far, in order; the adapter holds this same list, so changes here show up
	 * after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();

	private boolean isDownFresh = false;

	private boolean isUpFresh = false;

	private String typeid, typename;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_correctlist);
		setBackEvent();
		adapter = new GrowupLogAdapter();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		initIndicator();
		initRefreshListener();
		// 头布局
		View detailHeader = LayoutInflater.from(this).inflate(R.layout.sc_correct_detailheader, listView, false);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		detailHeader.setLayoutParams(layoutParams);
		ListView lv = listView.getRefreshableView();
		// The pull-to-refresh list adds its own header in front of this one, which is why
		// DeleteListener shifts positions by two.
		lv.addHeaderView(detailHeader);
		lv.setOnItemLongClickListener(new DeleteListener(masterid));
		((TextView) findViewById(R.id.tv_title)).setText("全部");
		// Appended before any request or saved-data key is built, so those keys include the cid.
		TAG += getApp().getCid();
		showType();
		setTypeEvent();// 全部点击按钮监听
		setNewEvent();// 新增监听
		// Both requests are skipped offline, so the list stays unbound until a pull or a screen
		// result triggers fetchData.
		if (checkNetState()) {
			queryTypeData();
			fetchData();/*后台获取数据*/
		}

	}

	private void initRefreshListener(){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down marks a refresh from the top; doQuery turns isDownFresh into a reset
				// to page 1.
				isFresh = true;
				isDownFresh = true;
				fetchData();
			}
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isFresh = true;
				// Pull-up asks for the next page; doQuery advances mPageNum before building the
				// request.
				isUpFresh = true;
				fetchData();
			}
		});
	}
	
	/**
	 * 设置上下拉时的指示语
	 * 
	 * */
	private void initIndicator() {
		// set pull label
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,
				false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel("你可劲拉，拉...");
		startLabels.setRefreshingLabel("好嘞，正在刷新...");
		startLabels.setReleaseLabel("你敢放，我就敢刷新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel("你可劲拉，拉...");
		endLabels.setRefreshingLabel("好嘞，正在刷新...");
		endLabels.setReleaseLabel("你敢放，我就敢刷新...");
	}

	private void setNewEvent() {
		View back = findViewById(R.id.iv_new);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CorrectedBookActivity.this,
						CorrectedBookNewActivity.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	/**
	 * Fetches the type list (action 5); only the success path parses it, so typeRows stays null
	 * after a failure and the title click does nothing.
	 */
	private void queryTypeData() {
		showProgress(true);
		JSONObject request = queryType().getJsonObject();
		LogUtil.d(TAG, request.toString());// 能得到json
		// JsonRequest request，POST，uri（服务器端），
		// json包装，回调响应成功，失败
		JsonObjectRequest req = new JsonObjectRequest("http://api.service.example/jsonclient",
				request, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showTypeData(response.toString());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});

		getApp().addToRequestQueue(req);

	}

	/**
	 * Fetches one page of entries (action 1); the page number and type filter come from doQuery,
	 * which reads and updates the refresh flags.
	 */
	private void fetchData() {
		showProgress(true);
		JSONObject request = doQuery().getJsonObject();// 请求数据
		LogUtil.d(TAG, request.toString());// 能得到json
		// JsonRequest request，POST，uri（服务器端），
		// json包装，回调响应成功，失败
		JsonObjectRequest req = new JsonObjectRequest("http://api.service.example/jsonclient",
				request, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showData(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						// On failure the flags are cleared here because showData never runs, and
						// otherwise the next pull would still count as a refresh.
						showProgress(false);
						LogUtil.d(TAG, error);
						listView.onRefreshComplete();
						isFresh = false;
						isDownFresh = false;
						isUpFresh = false;
					}
				});

		getApp().addToRequestQueue(req);

	}

	/**
	 * Restores the last chosen type from preferences keyed by cid; onActivityResult writes the
	 * same keys, so a choice survives restarts. The stored name replaces the title text.
	 */
	private void showType() {
		String typeid = getApp().getSharedPreferencesValues(
				"FIND_CHANNEL_TYPE_ID" + getApp().getCid(), "");
		String typename = getApp().getSharedPreferencesValues(
				"FIND_CHANNEL_TYPE_NAME" + getApp().getCid(), "");
		if (typeid != null) {
			this.typeid = typeid;
		}
		if (typename != null) {
			this.typename = typename;
			setItemText(R.id.tv_title, typename);
		}
	}

	private void setTypeEvent() {
		View tvcity = findViewById(R.id.tv_title);
		tvcity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeRows != null && !typeRows.isEmpty()) {
					getApp().setTypeList(typeRows);
					Intent intent = new Intent(CorrectedBookActivity.this,
							TypeGridActivity.class);
					startActivityForResult(intent, 4);// 设置回调
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
				} else
					LogUtil.d(TAG, "typelist null");
			}
		});
	}

	/**
	 * Builds the list request. Page trace: pull-up on page 1 asks for page 2; pull-up on page 3
	 * asks for page 4 only if page 3 returned rows, else it asks for page 3 again. Pull-down or a
	 * new entry then overrides the page to 1.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "105");
		req.put("action", "1");
		req.put("tid", getApp().getMy().getId());
		req.put("cid", getApp().getCid());
		// A null or "0" type id sends no typeid, so the server returns every type.
		if (typeid != null && !"0".equals(typeid)) {
			req.put("typeid", typeid);
		}
		if (isUpFresh) {
			if (mPageNum == 1) {// 再次刷新
				mPageNum++;
			} else {
				if (infoRows.size() != 0)
					mPageNum++;
			}
		}
		if (isDownFresh || isNew) {
			mPageNum = 1;
			// A new entry reloads page 1 once; later pull-ups page on from there.
			isNew = false;
		}
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}

	private JsonRequest queryType() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "105");
		req.put("action", "5");
		req.put("tid", getApp().getMy().getId());
		req.put("cid", getApp().getCid());
		return req;
	}

	/**
	 * Turns entry JSON into maps; an element missing any required key throws inside the try and is
	 * skipped, so the result can be shorter than the array. "files" is the one optional key.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("mobile",json.getString("mobile"));
					hash.put("content", json.getString("content"));
					hash.put("rights", json.getString("rights"));
					if (json.has("files")) {
						hash.put("files", json.getString("files"));
					}
					hash.put("opername", json.getString("opername"));
					hash.put("opertime", json.getString("opertime"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("activity", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Sorts newest first by comparing opertime as text; with the "yyyy-MM-dd HH:mm:ss"
				// layout that matches time order, e.g. "2020-05-03 08:00:00" before "2020-05-02
				// 23:59:59".
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return (object2.get("opertime")).compareTo(object1
										.get("opertime"));
							}
						});
			}
		}
		return listvalue;
	}
	
	/**
	 * Maps typeid/typename to the "id"/"name" keys the type grid reads.
	 */
	public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("typeid"));
					hash.put("name", json.getString("typename"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("activity", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Ids are compared as text, descending, so "9" sorts ahead of "10".
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return (object2.get("id")).compareTo(object1
										.get("id"));
							}
						});
			}
		}
		return listvalue;
	}

	/**
	 * Switches between the list and the empty-state view depending on whether the latest page has
	 * rows.
	 */
	private void initList() {
		LogUtil.d(TAG, infoRows.size() + "");
		if (infoRows == null || infoRows.isEmpty()) {
			
			Util.setEmptyListItemVisible(this, "点击右上角发布错题");
				
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout emptyRl = (RelativeLayout) findViewById(R.id.empty_list_item);
			emptyRl.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles an entry response only when code is "0"; a missing or empty body yields an empty
	 * list, so the page adds nothing but the refresh still completes.
	 */
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
					JSONArray ja = jo.getJSONArray("body");
					infoRows = parseRows(ja);
				} else {
					infoRows = parseRows(null);
				}
				if (infoRows != null) {
					// Page 1 starts over: the accumulated rows are cleared before the new ones are
					// appended.
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					// Recorded before appending, so pos is the index of the first new row.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(infoRows);
					adapter.bindData(mRowsTotal, this);
				}
				// The adapter is bound and the empty state checked only for page 1; later pages
				// rely on notifyDataSetChanged in the pull-up branch.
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
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						// Scrolls to the first newly appended row, 40 pixels below the top, so the
						// list does not jump back to the start.
						listView.getRefreshableView().setSelectionFromTop(pos,
								40);
						// An empty pull-up page means the end was reached; doQuery will not
						// advance past it next time.
						if (infoRows.size() == 0) {
							Toast.makeText(this, "没有内容可以加载了！",
									Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	/**
	 * On a non-empty type list the raw response is also stored under the tag-based key; an empty
	 * body gives an empty typeRows.
	 */
	protected void showTypeData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
					typeRows = parseTypeRows(ja);
					saveToData(TAG + "-ACTIVETYPE", response);
				} else {
					typeRows = parseTypeRows(null);
				}

			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;

		// Back finishes the screen directly on key-up instead of going through onBackPressed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		// Branches on the result code, not the request code; 0 means the started screen returned
		// nothing to act on.
		if (result == 0) {
			return;
		}
			
		// Result 1 comes back after a new entry: the list reloads from page 1 via isNew.
		if (result == 1) {
			if (!checkNetState())
				return;
			isNew = true;
			// Clears the shared picked-image state so the next new-entry screen starts empty.
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			fetchData();
		}
		// A chosen type is saved under the keys showType reads, then the title is updated and the
		// list is fetched again with the new filter.
		if (4 == result || 106 == result) {
			typeid = data.getStringExtra("typeid");
			typename = data.getStringExtra("typename");
			saveToData("FIND_CHANNEL_TYPE_ID" + getApp().getCid(),
					typeid);
			saveToData("FIND_CHANNEL_TYPE_NAME" + getApp().getCid(),
					typename);
			showType();
			fetchData();
		}
		super.onActivityResult(requestCode, result, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 释放缓存
		if (ImageLoader.getInstance() != null) {
			// Dropping cached bitmaps while hidden frees memory; the disk cache set in
			// AppGridAdapter still serves them later.
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		// Only a screen that is going away starts over; one under the entry screen keeps its page.
		if (isFinishing() || isChangingConfigurations()) {
			mPageNum = 1;
		}
		
		isNew = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause analytics calls are paired between onResume and onPause.
		MobclickAgent.onPageStart(UmengEventKey.grow_wrong);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_wrong);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_wrong);
		MobclickAgent.onPause(this);
	}

	// 外层适配器
	private final class GrowupLogAdapter extends BaseAdapter {

		private List<? extends Map<String, ?>> data;
		private Context mContext;

		/**
		 * Stores the caller's list by reference, so later additions to mRowsTotal become visible
		 * after a notify.
		 */
		public void bindData(final List<? extends Map<String, ?>> data,
				Context context) {
			LogUtil.d(TAG, "bindData() " + data);
			this.data = data;
			mContext = context;
		}

		/**
		 * Draws one entry; views are reused through ViewHolder, so every branch below must set
		 * visibility and text explicitly or values from a recycled row would remain.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sc_correct_item, parent, false);
				holder = new ViewHolder();
				holder.opertime = (TextView) convertView
						.findViewById(R.id.tv_opertime);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.date = (TextView) convertView
						.findViewById(R.id.tv_growup_date);
				holder.imageGridView = (XGridView) convertView
						.findViewById(R.id.gv_AppGrid);
				holder.divider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset first, since a recycled view may have shown a date header.
			holder.date.setVisibility(View.INVISIBLE);
			holder.divider.setVisibility(View.GONE);
			// Formatted into a day label for the header, and parsed to milliseconds for the time
			// text.
			String opertime = (String) data.get(position).get("opertime");
			String date = Util.strToDate(1, opertime,
					"yyyy-MM-dd HH:mm:ss");
			DateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long time = 0L;
			// If parsing fails, time stays 0 and showTodayTime is given 0.
			try {
				Date d = dd.parse(opertime);
				time = d.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.opertime.setText(Util.showTodayTime(time));
			holder.content.setText((String) data.get(position).get("content"));
			// Overwritten on every drawn row, so it holds the id of the last row drawn.
			masterid = (String) data.get(position).get("id");
			boolean isShow = false;
			// A date header appears on the first row and wherever the day label differs from the
			// row above, grouping entries by day.
			if (position > 0) {
				String lastTime = (String) data.get(position - 1).get(
						"opertime");
				String lastDate = Util.strToDate(1, lastTime,
						"yyyy-MM-dd HH:mm:ss");
				if (!date.equals(lastDate)) {
					isShow = true;
				} else {
					isShow = false;
				}
			}
			if (isShow || position == 0) {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(date);
				holder.divider.setVisibility(View.VISIBLE);
			}
			// The first row never gets a divider, even though it always shows its date.
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			}
			// The three relative-day labels are drawn at 25sp and every other label at 20sp.
			if (date.equals("今天") || date.equals("昨天") || date.equals("前天")) {
				holder.date.setTextSize(25f);
			} else {
				holder.date.setTextSize(20f);
			}

			String imagePaths = (String) data.get(position).get("files");// 获得图片名
			// 下载图片开始
			if (null != imagePaths && imagePaths.length() >= 5) {
				// Only strings of at least 5 characters are treated as paths; shorter or null
				// values hide the grid.
				ArrayList<String> imagePathsList = new ArrayList<String>();
				// Longer strings are split on ";" and "null" parts dropped, e.g.
				// "a.jpg;null;b.jpg" gives [a.jpg, b.jpg]; a string of exactly 5 characters is
				// used whole as one path.
				if (null != imagePaths && imagePaths.length() > 5) {
					holder.imageGridView.setVisibility(View.VISIBLE);
					String imagePathArray[] = imagePaths.split(";");
					for (String string : imagePathArray) {
						if (!string.equals("null")) {
							imagePathsList.add(string);
						} 
					}
				} else {
					imagePathsList.add(imagePaths);
				}

				// All parts were "null", so there is nothing to show.
				if (imagePathsList.isEmpty()) {
					holder.imageGridView.setVisibility(View.GONE);
				} else {
					AppGridAdapter adapter = new AppGridAdapter(
							CorrectedBookActivity.this, imagePathsList);
					holder.imageGridView.setAdapter(adapter);
					holder.imageGridView.setVisibility(View.VISIBLE);
				}
				// 下载图片完毕
				holder.imageGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> gridView,
									View view, int imagePosition, long imageId) {
								// Opens the image viewer at the tapped index with the row's full
								// path list.
								Util.imageBrower(CorrectedBookActivity.this,
										imagePosition, imagePathsList);
							}
						});
			} else {
				holder.imageGridView.setVisibility(View.GONE);
			}
			return convertView;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public XGridView imageGridView;
			public TextView content;
			public TextView opertime;
			View divider;
			public TextView date;

		}
	}

	/**
	 * Grid adapter for one entry's images; each path is loaded into its cell through ImageLoader.
	 */
	public class AppGridAdapter extends BaseAdapter {
		private ArrayList<String> mImagePathsList;
		private Context mContext;

		public AppGridAdapter(Context context,
				ArrayList<String> imagePathsList) {
			mContext = context;
			mImagePathsList = imagePathsList;
		}

		public int getCount() {

			return mImagePathsList.size();
		}

		public Object getItem(int position) {
			return mImagePathsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sc_growuplog_gridview_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_Icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (mImagePathsList.equals("null;")) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				// Cached in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 for
				// ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				ImageLoader.getInstance().displayImage(
						mImagePathsList.get(position), holder.imageView,
						options);
			}

			return convertView;
		}

		private class Holder {
			private ImageView imageView;
		}

	}

	/**
	 * Runs the delete (action 4) when the dialog's positive button is pressed; position is the
	 * index into mRowsTotal captured at long-press time.
	 */
	class DialogListener implements DialogInterface.OnClickListener {
		private String id;
		private int position;
		
		public DialogListener (String id, int position){
			this.id = id;
			this.position = position;
		}

		public void onClick(final DialogInterface dialog, final int which) {
			JSONObject request = doDelete().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://api.service.example/jsonclient",
					request, new Response.Listener<JSONObject>() {
						public void onResponse(final JSONObject response) {
							LogUtil.d(TAG, response.toString());
							Toast.makeText(CorrectedBookActivity.this, "删除成功", 0).show();
							// Removes the row locally on success instead of reloading, then keeps
							// the list scrolled near where it was.
							mRowsTotal.remove(position);
							adapter.notifyDataSetChanged();
							ListView mListView = listView.getRefreshableView();
							mListView.setSelectionFromTop(position, 40);
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(final VolleyError error) {
							Toast.makeText(CorrectedBookActivity.this, "删除失败", 0).show();
							LogUtil.d(TAG, error);
						}
					});
			getApp().addToRequestQueue(req);
			
		}
		
		private JsonRequest doDelete(){
			JsonRequest req = new JsonRequest();
			req.put("cmd", "105");
			req.put("action", "4");
			req.put("cid", getApp().getCid());
			req.put("tid", getApp().getMy().getId());
			req.put("id", id);

			return req;
		}
	}
	
	/**
	 * Maps a long-pressed list position to a row in mRowsTotal and offers deletion only for rows
	 * whose mobile equals the current cid.
	 */
	class DeleteListener implements AdapterView.OnItemLongClickListener {
		private String id;
		public DeleteListener (String id){
			this.id = id;
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int itemPosition,
				long itemId) {
			int i;
			int position;
			// 列表项前有两个头部视图
			if (itemPosition > itemId) {
				// For data rows the adapter id is the row index, so a position larger than the id
				// means two headers sit in front, e.g. position 3 with id 1 gives row 1.
				i = itemPosition - 2;

			} else {
				i = itemPosition;
			}
			position = i;
			Log.d(TAG, itemPosition + "");
			// 头部视图没有对应的数据
			if (i < 0 || i >= mRowsTotal.size()) {
				return false;
			}
			// Header presses give i of -2 or -1 and are turned away above, so this index is always
			// within mRowsTotal.
			String id = mRowsTotal.get(i).get("id");
			String mobile = mRowsTotal.get(i).get("mobile");
			// Returning false in every case lets the long press continue to other handlers even
			// when the dialog is shown.
			if (getApp().getCid().equals(mobile))
				new AlertDialog.Builder(CorrectedBookActivity.this)
						.setTitle("请选择")
						.setPositiveButton("删除", new DialogListener(id, position))
						.setNegativeButton("取消", null).show();
			return false;
		}

	}
}
