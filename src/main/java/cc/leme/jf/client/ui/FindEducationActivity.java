/*
 * Shows a paged list of priced entries (logo, title, price, publish time, sign-up count) fetched
 * as JSON from a server, with city, type and free-price filters whose city and type values are
 * stored per cid. Filter changes and pull gestures reset or move the static page counter. doQuery
 * turns the current filters and page into a request, and showData parses the reply and appends the
 * rows to mRowsTotal, which the inner adapter renders. Pull down reloads page one and pull up asks
 * for the next page. Filter pickers are other screens started for a result, and onActivityResult
 * dispatches on their result code.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.ProvinceActivity;
import com.norneren.client.ui.TypeGridActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindEducationActivity extends LemiActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Static, so the page number outlives this screen and is shared by every instance; onStop
	 * resets it only when the screen is finishing or being recreated. Page 1 is the signal in
	 * showData to clear old rows and attach the adapter.
	 */
	private static int mPageNum = 1;;
	private String cityid;
	private String did;
	private String dname;
	private String pid;
	private String pname;
	private String cname;
	/**
	 * Rows parsed from the latest reply only; mRowsTotal below accumulates every page loaded so
	 * far.
	 */
	public List<HashMap<String, String>> infoRows;
	private FindEducatiionAdapter adapter;
	private PullToRefreshListView listView;
	private String TAG = "FindEducationActivity";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Boolean isFree = false;
	/**
	 * isFresh marks a reply that answers a pull gesture, and isDownFresh and isUpFresh tell which
	 * way. showData clears them once that reply is shown, and the error listener clears them on
	 * failure.
	 */
	private boolean isFresh = false, isDownFresh = false, isUpFresh = false;
	/**
	 * Size of mRowsTotal before the newest page was appended, which is the index of the first new
	 * row, used to keep the list in place after a pull-up.
	 */
	public int pos = 0;
	private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	private String price;
	private String typeid;
	/**
	 * Type choices loaded by queryTypeData; the type picker opens only once this is non-empty.
	 */
	public List<HashMap<String, String>> typeRows;
	private String typename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train);
		adapter = new FindEducatiionAdapter();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		initIndicator();
		initRefreshListener();
		setBackEvent();
		initImageOptions();

		showLocalData(TAG);
		showCity();
		setCityEvent();
		showType();
		// 分类页带来的类型和城市
		if (getIntent().hasExtra("ptid")) {
			typeid = getIntent().getStringExtra("ptid");
			cityid = getIntent().getStringExtra("cityid");
			setItemText(R.id.type, getIntent().getStringExtra("title"));
			setItemText(R.id.city, getIntent().getStringExtra("cityname"));
		}
		setTypeEvent();
		setPriceEvent();
		// Without a network, neither the type list nor the first page is requested.
		if (checkNetState()) {
			queryTypeData();
			fetchData();
		}
	}

	private void initRefreshListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// doQuery reads these flags to pick the page, and showData reads them to end the
				// refresh animation and position the list.
				isFresh = true;
				isDownFresh = true;
				fetchData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				isFresh = true;
				isUpFresh = true;
				fetchData();
			}
		});

	}

	private void initIndicator() {
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		// Prompts for the top loading layout, shown while pulling down to reload.
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放立即刷新");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		// Prompts for the bottom loading layout, shown while pulling up for more.
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("释放立即加载");
	}

	private void setPriceEvent() {
		TextView tvcity = (TextView) findViewById(R.id.tv_fee);
		tvcity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FindEducationActivity.this,
						UmengEventKey.discovery_train_free);
				// Once tapped, the price filter stays on for every later query of this screen,
				// because isFree is only ever set to true; the page restarts at 1 so showData
				// replaces the list.
				isFree = true;
				price = "免费";
				mPageNum = 1;
				fetchData();
			}
		});

	}

	/**
	 * Asks the server for the type list (action 3). The reply goes to showTypeData, which fills
	 * typeRows for the picker. On error only the progress indicator is hidden, so typeRows stays
	 * as it was.
	 */
	private void queryTypeData() {
		showProgress(true);
		JSONObject jobject = queryType().getJsonObject();
		LogUtil.d(TAG, jobject.toString());
		JsonObjectRequest req = new JsonObjectRequest(
				"http://www.server.example/jsonclient", jobject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showTypeData(response.toString());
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

	/**
	 * Builds the list query from the current filters and page via doQuery, posts it through the
	 * app's request queue and hands the reply to showData. doQuery can change mPageNum, so the
	 * page is fixed at the moment this is called.
	 */
	private void fetchData() {
		showProgress(true);
		JSONObject jobject = doQuery().getJsonObject();
		LogUtil.d(TAG, jobject.toString());

		JsonObjectRequest req = new JsonObjectRequest(
				"http://www.server.example/jsonclient", jobject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showData(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
						// Stops the pull animation and clears all refresh flags so the next pull
						// starts from a clean state.
						listView.onRefreshComplete();
						isFresh = false;
						isDownFresh = false;
						isUpFresh = false;
					}

				});
		getApp().addToRequestQueue(req);
	}

	/**
	 * Restores the type filter saved per cid; a missing key leaves the current value and label
	 * untouched. onActivityResult calls this after saving a new choice, so the saved value is what
	 * takes effect.
	 */
	private void showType() {
		String typeid = loadLocalData(
				"findchannel-train-typeid" + getApp().getCid(), null);
		String typename = loadLocalData(
				"findchannel-train-typename" + getApp().getCid(), null);
		if (typeid != null)
			this.typeid = typeid;
		if (typename != null) {
			this.typename = typename;
			setItemText(R.id.type, typename);
		}
	}

	/**
	 * The picker receives the type list through the app object rather than the intent; it is
	 * started with request 4.
	 */
	private void setTypeEvent() {
		View tvcity = findViewById(R.id.tv_type);
		tvcity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (typeRows == null || typeRows.isEmpty()) {
					LogUtil.d(TAG, "typelist null");
					return;
				}
				getApp().setTypeList(typeRows);
				Intent intent = new Intent(FindEducationActivity.this,
						TypeGridActivity.class);
				intent.putExtra("classname", getItemText(R.id.type));
				intent.putExtra("mPageNum", mPageNum);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	/**
	 * Restores the city filter saved per cid under the same keys onActivityResult writes.
	 */
	private void showCity() {
		String cid = loadLocalData(
				"findchannelcid" + getApp().getCid(), null);
		String cityname = loadLocalData(
				"findchannelcname" + getApp().getCid(), null);
		if (cid != null)
			cityid = cid;
		if (cityname != null) {
			cname = cityname;
			setItemText(R.id.city, cname);
		}
	}

	/**
	 * Opens the province picker with request 1; its result 105 either applies the province
	 * directly or leads on to the city picker.
	 */
	private void setCityEvent() {
		View tvcity = findViewById(R.id.tvcity);
		tvcity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FindEducationActivity.this,
						ProvinceActivity.class);
				intent.putExtra("All", true);
				intent.putExtra("mPageNum", mPageNum);
				intent.putExtra("city", getItemText(R.id.city));
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void setItemClickEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (pos > id) {
					pos = pos - 1;
				}
				LogUtil.d("findactivity", "tag clicked:" + view.getTag());
				Intent i = new Intent(FindEducationActivity.this,
						FindEducationDetailActivity.class);
				i.putExtra("id", infoRows.get(pos).get("id"));
				i.putExtra("price", infoRows.get(pos).get("price"));

				startActivityForResult(i, 1);// 跳转
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);

			}
		});
	}

	/** 设置图片需要的配置 */
	private void initImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
	}

	/**
	 * List query (action 1). cityid falls back to "0" when unset, and the type is left out when
	 * unset or "0". Paging example: from page 1, a pull-up sends currpage 2; from page 3 it sends
	 * 4, unless the previous reply had no rows, in which case 3 is sent again. A pull-down sets
	 * the page back to 1.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "42");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		if (cityid != null) {
			req.put("cityid", cityid);
		} else {
			req.put("cityid", "0");
		}
		if (typeid != null && !"0".equals(typeid)) {
			req.put("ptid", typeid);
		}
		// The price is sent only with the free flag set; the fee button sets both together.
		if (isFree && price != null) {
			req.put("price", price);
		}
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				if (infoRows.size() == 0) {
					// 不自增
				} else {
					mPageNum++;
				}
			}
		}
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}

	/**
	 * Same command and cid as doQuery but action 3, with no filters or paging; parseTypeRows reads
	 * the reply.
	 */
	private JsonRequest queryType() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "42");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		return req;
	}

	/**
	 * Turns reply entries into string maps; null input gives an empty list. Entries without logo
	 * or title are skipped, a missing price becomes "0.00" and outsideurl is optional. An entry
	 * lacking id, urltype, published or actionlognum throws before it is added, so it is logged
	 * and dropped without affecting the others.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja == null)
			return listvalue;
		for (int i = 0; i < ja.length(); i++)
			try {
				JSONObject json = ja.getJSONObject(i);
				if (!json.has("logo") || !json.has("title")) {
					continue;
				}
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("id", json.getString("id"));
				hash.put("logo", json.getString("logo"));
				hash.put("title", json.getString("title"));
				if (json.has("price")) {
					hash.put("price", json.getString("price"));
				} else {
					hash.put("price", "0.00");
				}
				if (json.has("outsideurl")) {
					hash.put("outsideurl", json.getString("outsideurl"));
				}
				hash.put("urltype", json.getString("urltype"));
				hash.put("published", json.getString("published"));
				hash.put("actionlognum", json.getString("actionlognum"));
				listvalue.add(hash);
			} catch (Exception ex) {
				LogUtil.d("lemi", "train", ex);
			}

		if (!listvalue.isEmpty()) {
			// Orders rows descending by published compared as plain strings, so the order is
			// lexical rather than numeric.
			Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
				public int compare(HashMap<String, String> object1,
						HashMap<String, String> object2) {
					return object2.get("published").compareTo(
							object1.get("published"));
				}
			});
		}
		return listvalue;
	}

	/**
	 * Shows the empty placeholder and hides the list when the last parsed page is empty. showData
	 * calls this only for page 1, so an empty later page leaves the list visible.
	 */
	private void initList() {
		if (infoRows == null || infoRows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没查询到数据！");
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}

	@Override
	protected void showData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if ("0".equals(jo.getString("code"))) {
				// A missing or empty body yields an empty page, which still goes through the steps
				// below, so flags are cleared and a pull-up shows the end-of-data toast.
				if (!jo.has("body") || jo.getJSONArray("body").length() < 1) {
					infoRows = parseRows(null);
				} else {
					JSONArray ja = jo.getJSONArray("body");
					infoRows = parseRows(ja);
				}
				if (infoRows != null) {
					pos = mRowsTotal.size();
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					// Taken after page 1 has cleared the old rows. With 20 rows shown and a second
					// page of 10 arriving, pos becomes 20, the index of the first new row.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(this.infoRows);
					// The adapter holds a reference to mRowsTotal itself, so later clears of
					// mRowsTotal also empty what the adapter shows.
					adapter.bindData(mRowsTotal);
				}

				// The adapter is attached only for page 1; later pages rely on
				// notifyDataSetChanged below.
				if (mPageNum == 1) {
					listView.setAdapter(adapter);
					initList();
				}

				if (isFresh) {
					listView.onRefreshComplete();
					if (isDownFresh) {
						// 下拉刷新列表到顶部
						listView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						// Redraws with the appended rows and puts the first new row 40 pixels
						// below the top, so the user carries on where the previous page ended.
						adapter.notifyDataSetChanged();
						// 列表停留在上一页最后显示的小信息
						listView.getRefreshableView().setSelectionFromTop(pos,
								40);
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
	 * Fills typeRows from the type reply. The raw reply is saved under TAG + "-TRAINTYPE" only
	 * when it has entries, and an empty body gives an empty list.
	 */
	protected void showTypeData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
					typeRows = parseTypeRows(ja);
					saveToData(TAG + "-TRAINTYPE", result);
				} else {
					typeRows = parseTypeRows(null);
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}

	}

	/**
	 * Maps each entry's ptid to id and educationtype to name; entries missing either are logged
	 * and skipped. Sorted descending by id as text, so "9" comes before "10".
	 */
	public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja == null)
			return listvalue;
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject json = ja.getJSONObject(i);
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("id", json.getString("ptid"));
				hash.put("name", json.getString("educationtype"));
				listvalue.add(hash);
			} catch (Exception ex) {
				LogUtil.d("activity", ex);
			}
		}

		if (!listvalue.isEmpty()) {
			Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
				public int compare(HashMap<String, String> object1,
						HashMap<String, String> object2) {
					return object2.get("id").compareTo(object1.get("id"));
				}
			});
		}
		return listvalue;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			imageLoader.clearMemoryCache();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		if (result == 0)
			return;
		// Province chosen. Like every filter change it clears the rows and restarts at page 1. A
		// pid of "0" is saved directly as the city, and cityid is cleared so doQuery sends "0"
		// before the list reloads. Any other province opens the city picker with request 2.
		if (105 == result) {
			mRowsTotal.clear();
			adapter.notifyDataSetChanged();
			mPageNum = 1;
			pid = data.getStringExtra("pid");
			pname = data.getStringExtra("pname");
			if ("0".equals(pid)) {
				saveToData("findchannelcid" + getApp().getCid(), pid);
				saveToData("findchannelcname" + getApp().getCid(), pname);
				cityid = null;
				setItemText(R.id.city, pname);
				fetchData();
				return;
			}

			Intent intent = new Intent(this, CityActivity.class);
			intent.putExtra("pid", pid);
			intent.putExtra("mPageNum", mPageNum);
			intent.putExtra("city", getItemText(R.id.type));
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
		// City chosen: it is stored per cid under the keys showCity reads, then page 1 is fetched.
		if (107 == result) {
			mRowsTotal.clear();
			adapter.notifyDataSetChanged();
			mPageNum = 1;
			cityid = data.getStringExtra("cid");
			cname = data.getStringExtra("cname");
			setItemText(R.id.city, cname);
			saveToData("findchannelcid" + getApp().getCid(), cityid);
			saveToData("findchannelcname" + getApp().getCid(), cname);
			fetchData();
		}
		if (3 == result) {
			did = data.getStringExtra("did");
			dname = data.getStringExtra("dname");
		}
		// Type chosen: the values are saved first and showType then reloads them, which also
		// updates the label. The fetch is skipped offline.
		if (4 == result || 106 == result) {
			mRowsTotal.clear();
			adapter.notifyDataSetChanged();
			mPageNum = 1;
			typeid = data.getStringExtra("typeid");
			typename = data.getStringExtra("typename");
			saveToData("findchannel-train-typeid" + getApp().getCid(), typeid);
			saveToData("findchannel-train-typename" + getApp().getCid(),
					typename);
			showType();
			if (!checkNetState()) {
				return;
			}
			fetchData();
		}
		// A detail screen hands back the page number it was given, restoring mPageNum; a missing
		// extra gives 0.
		if (10 == result) {
			if (data != null) {
				mPageNum = data.getIntExtra("mPageNum", 0);
			}
		}
		super.onActivityResult(requestCode, result, data);
	}

	/**
	 * Renders the rows with the view-holder pattern. bindData must run before the list asks for a
	 * count, since data starts null.
	 */
	private final class FindEducatiionAdapter extends BaseAdapter {
		private List<? extends Map<String, ?>> data;

		public void bindData(List<? extends Map<String, ?>> data) {
			LogUtil.d(TAG, "bindData() " + data);
			this.data = data;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated once and their children cached in the tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.trainitem,
						parent, false);
				holder = new ViewHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.published = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.price = (TextView) convertView.findViewById(R.id.tv_privce);
				holder.nums = (TextView) convertView
						.findViewById(R.id.tv_actionlognum);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Util.setImageViewWight(holder.logo, 1, 1.6f);
			LemiApp.getBitmapUtils().display(holder.logo,
					(String) data.get(position).get("logo"),
					LemiApp.getConfig());

			holder.title.setText((String) data.get(position).get("title"));
			holder.price.setText("¥ " + data.get(position).get("price"));
			holder.published.setText(""
					+ (String) data.get(position).get("published"));
			// The sign-up count is shown only when it is neither "0" nor the text "null";
			// otherwise the recycled row's text is cleared so an old count does not linger.
			if (!"0".equals((String) data.get(position).get("actionlognum"))
					&& !"null".equals((String) data.get(position).get(
							"actionlognum"))) {
				holder.nums.setText((String) data.get(position).get(
						"actionlognum") + "人报名 ");
			} else {
				holder.nums.setText("");
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView logo;
			public TextView title;
			public TextView published, price, nums;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		int position;
		if (index > id) {
			position = index - 1;
		} else {
			position = index;
		}
		LogUtil.d("findactivity", "tag clicked:" + view.getTag());

		@SuppressWarnings("unchecked")
		HashMap<String, String> hashMap = (HashMap<String, String>) parent
				.getItemAtPosition(position + 1);
		if (hashMap != null && hashMap.containsKey("urltype")) {
			// urltype "1" opens the entry's outsideurl in OutsideActivity without waiting for a
			// result. Any other value, or none, opens the detail screen with request 10 and the
			// current page.
			if (hashMap.get("urltype").equals("1")) {
				Intent i = new Intent(this, OutsideActivity.class);
				i.putExtra("outsideurl", hashMap.get("outsideurl"));
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			} else {
				Intent i = new Intent(FindEducationActivity.this,
						FindEducationDetailActivity.class);
				i.putExtra("id", mRowsTotal.get(position).get("id"));
				i.putExtra("price", mRowsTotal.get(position).get("price"));
				i.putExtra("mPageNum", mPageNum);
				startActivityForResult(i, 10);// 跳转
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		} else {
			Intent i = new Intent(FindEducationActivity.this,
					FindEducationDetailActivity.class);
			i.putExtra("id", mRowsTotal.get(position).get("id"));
			i.putExtra("price", mRowsTotal.get(position).get("price"));
			i.putExtra("mPageNum", mPageNum);
			startActivityForResult(i, 10);// 跳转
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a screen that is going away starts over; one under a detail or web page keeps its page.
		if (isFinishing() || isChangingConfigurations()) {
			mPageNum = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.discovery_train);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
