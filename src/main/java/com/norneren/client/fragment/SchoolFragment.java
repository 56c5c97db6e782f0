/*
 * Shows a paged, pull-to-refresh list of school items fetched from a server, with a text search
 * and a cached copy shown first. onCreateView renders the JSON last saved under TAG plus the
 * current cid, then, if the network is up, posts the query built by doQuery. showData parses the
 * body through parseRows, caches it, and fills mRowsTotal, the list the adapter reads. The pull
 * listeners and the search button set the flags isFresh, isDownFresh, isUpFresh and isSearch
 * before fetchData, and the response handling clears them. The static page number mPageNum is
 * moved by doQuery, reset on pause, search and pull-down, and restored from the detail screen's
 * result.
 */
package com.norneren.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.TeacherCommonFragmentActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * TAG is also the request tag and the prefix of the cache key, so renaming the class changes
	 * which cached data is found.
	 */
	private String TAG = SchoolFragment.class.getSimpleName();
	private PullToRefreshListView mListView;
	private SchoolAdapter adapter;
	private View mLoadingView;
	/**
	 * Handled by the same branch as REQUEST_DETAIL in onActivityResult.
	 */
	public static final int TEACHER_REFRESH = 1;
	/**
	 * Holds only the latest parsed page; initList and the "nothing more" toast look at it, not at
	 * the accumulated list.
	 */
	private List<HashMap<String, String>> rows;
	public int pos = 0;
	private RelativeLayout empty;
	// 用来保存我们放在主线程中的数据

	
	private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Set only by a pull gesture; showData scrolls and ends the pull animation only while it is
	 * set.
	 */
	private boolean isFresh = false;
	// 判断是否是向下滑动刷新，需要将系统默认选中第一个，需要此属性
	private boolean isDownFresh = false;
	// 判断是否是向上滑动加载，需要将系统停留在滑动之前的地方，需要此属性
	private boolean isUpFresh = false;
	// 当前请求的页码
	private static int mPageNum = 1;
	/**
	 * When set, showData drops all earlier rows before adding the response, so search results
	 * replace the list.
	 */
	private boolean isSearch = false;
	public static final int REQUEST_DETAIL = 0x0110;
	private EditText mEditText;
	private Button mSearchButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_school, null);
		mLoadingView = view.findViewById(R.id.ly_loading);
		empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);
		// The adapter is built over mRowsTotal, so rows added to that list appear after bindData
		// or notifyDataSetChanged.
		adapter = new SchoolAdapter(getActivity(),mRowsTotal,R.layout.item_fragment_school);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		setSearch(view);
		initIndicator();
		initRefreshListener();
		mListView.setOnItemClickListener(this);
		// Cached data is drawn before any request, so the list has content while the network
		// answer is pending.
		showLocalData(TAG);
		// checkNetState shows a toast and returns false when offline, in which case no request is
		// sent.
		if (checkNetState()){
			fetchData();
		}
		return view;
	}

	private void setSearch(View view) {
		mEditText = (EditText) view.findViewById(R.id.et_search);
		mEditText.setHint("请输入你要搜索的学校名字");
		mSearchButton = (Button) view.findViewById(R.id.btn_search);
		mSearchButton.setOnClickListener(this);
	}
	
	// 显示缓存数据
		private boolean showLocalData(String tag) {
			// The key is TAG followed by the cid, the same key showData saves under, so each cid
			// keeps its own cache.
			String response = loadLocalData(tag + LemiApp.getInstance().getCid(), "");
			if (response != null && response.length() > 0) {
				try {
					showData(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returns true whenever a non-empty string was stored, even if it failed to parse.
				return true;
			} else {
				return false;
			}
		}
		
		protected String loadLocalData(String key, String value) {
			String output = "";
			output = DBparam.getParam(getActivity(), key, value);
			return output;
		}
		private boolean checkNetState() {
			boolean netstate = false;
			if (!Util.isNetWorkAvailable(getActivity())) {
				Util.toast(R.string.no_connection);
			} else {
				netstate = true;
			}
			return netstate;
		}
		// 请求数据
		private void fetchData() {
			// doQuery must run before the post because it moves mPageNum according to the pull
			// flags.
			JsonRequest jr = doQuery();
			JSONObject jsonquest = jr.getJsonObject();
			LogUtil.d(TAG, jsonquest.toString());
			MyRequest.requestPost("http://api.example/jsonclient", jsonquest, TAG,
					new VolleyInterface() {

						@Override
						public void onMySuccess(JSONObject result) {
							LogUtil.d(TAG, result.toString());
							// The loading view is hidden on both success and error.
							mLoadingView.setVisibility(View.GONE);
							showData(result);
						}

						@Override
						public void onMyError(VolleyError error) {
							LogUtil.d(TAG, error.toString());
							mLoadingView.setVisibility(View.GONE);
							// On error the pull animation stops and all flags are cleared, so the
							// next response is handled as a plain load.
							finishRefresh();
							isSearch = false;

						}
					});
		}

		private void showData(JSONObject result) {
			try {

				// Only code "0" changes the list; any other code ends the refresh and cancels the
				// search without touching the rows.
				if (result.getString("code").equals("0")) {
					if (result.has("body")
							&& result.getJSONArray("body").length() >= 1) {
						// 集合服务器连接后的数据
						JSONArray ja = result.getJSONArray("body");
						// Only a non-empty body is cached; an empty body gives an empty rows list
						// and leaves the cache as it was.
						rows = parseRows(ja);
						// 本地保存服务器传来的可变的字符串数据
						saveToData(TAG + LemiApp.getInstance().getCid(), result.toString());
					} else {
						rows = parseRows(null);
					}
					// 判断activity中如点击搜索框等剧中的情况

					if (isSearch) {
						mRowsTotal.clear();
						isSearch = false;
					}
					// 先滑动到原先保存的集合数据的最后
					if (rows != null) {
						// 这里可以不加，因为本就是相当于从0开始的
						pos = mRowsTotal.size();
						// Page 1 replaces the list: with 20 rows shown and a pull-down, mPageNum
						// is 1, the list is cleared, pos becomes 0 and the new rows take its
						// place; on page 2, pos becomes 20 and the new rows are appended.
						if (mPageNum == 1) {
							mRowsTotal.clear();
						}
						pos = mRowsTotal.size();
						mRowsTotal.addAll(rows);
						adapter.bindData(mRowsTotal);
					}

					// The adapter is set and the empty view updated only for page 1; later pages
					// rely on bindData and notifyDataSetChanged.
					if (mPageNum == 1) {
						mListView.setAdapter(adapter);
						initList();
					}
					if (isFresh) {
						adapter.notifyDataSetChanged();
						// Puts the first newly added row 40 pixels below the top of the list.
						mListView.getRefreshableView().setSelectionFromTop(pos, 40);
						if (rows.size() == 0) {
							Util.toast("没有内容可以加载了！");
						}
						isUpFresh = false;
						mListView.onRefreshComplete();
						if (isDownFresh) {
							// After a pull-down the list jumps back to its first row.
							mListView.getRefreshableView().setSelection(0);
							isDownFresh = false;
						}
						if (isUpFresh) {
							adapter.notifyDataSetChanged();
							mListView.getRefreshableView().setSelection(pos);
							if (rows.size() == 0) {
								Util.toast("没有内容可以加载了！");
							}
							isUpFresh = false;
						}
						isFresh = false;
					}
				}else{
					isSearch = false;
					finishRefresh();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void finishRefresh() {
			mListView.onRefreshComplete();
			isFresh = false;
			isDownFresh = false;
			isUpFresh = false;
		}

		private JsonRequest doQuery() {
			JsonRequest req = new JsonRequest();
			req.put("cmd", "76");
			req.put("action", "1");
			req.put("tid", LemiApp.getInstance().getMy().getId());
			req.put("cid", LemiApp.getInstance().getCid());
			// The trimmed search text is always sent, so the same query serves both plain listing
			// and search.
			req.put("title", mEditText.getText().toString().trim());
			// A pull-up advances the page from page 1 every time, and from later pages only when
			// the last page returned rows; with mPageNum 2 and an empty last page, page 2 is asked
			// for again.
			if (isUpFresh) {
				if (mPageNum == 1) {
					mPageNum = mPageNum + 1;

				} else if (rows.size() != 0) {
					mPageNum = mPageNum + 1;
				}
			}

			// Checked after the pull-up step, so a pull-down always ends on page 1.
			if (isDownFresh) {
				mPageNum = 1;
			}

			req.put("currpage", String.valueOf(mPageNum));
			return req;
		}
		/*
		 * 将服务器返回的json数据解析成需要的数据
		 */
		public List<HashMap<String, String>> parseRows(JSONArray ja) {
			List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
			if (ja == null) {
				// 如果返回的数据为空的集合，返回为空的集合数据
				return listvalue;
			}
			// Each element must hold id, opertime, content, commenttotal, praisetotal, readtotal
			// and title; a missing one throws, and only that element is logged and skipped.
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("content", json.getString("content"));
					hash.put("commenttotal", json.getString("commenttotal"));
					hash.put("praisetotal", json.getString("praisetotal"));
					hash.put("readtotal", json.getString("readtotal"));
					// The three optional fields are copied only when present, so get returns null
					// for them otherwise.
					if (json.has("praiseusers")) {
						hash.put("praiseusers", json.getString("praiseusers"));
					}
					if (json.has("shareurl")) {
						hash.put("shareurl", json.getString("shareurl"));
					}
					if (json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					hash.put("title", json.getString("title"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Newest first by plain string comparison of opertime, which matches time order
				// only for fixed-width timestamps; sorting covers one page, and pages are appended
				// in the order fetched.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
								String fix1 = object1.get("opertime");
								String fix2 = object2.get("opertime");
								return fix2.compareTo(fix1);
							}
						});
			}
			return listvalue;
		}
		
		// 初始列表
		private void initList() {
			// Emptiness is judged by the current page, not by mRowsTotal.
			if (rows == null || rows.isEmpty()) {
				TextView tv = (TextView) empty.findViewById(R.id.empty_text);
				tv.setText("抱歉，没有查询到数据");
				empty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPause() {
			// 离开时页码归1
			mPageNum = 1;
			// mPageNum is static and shared by every instance; resetting it here makes the next
			// load start from page 1.
			super.onPause();
		}
		public void initIndicator() {
			// The (true, false) proxy labels the pull-down header, the (false, true) one below
			// labels the pull-up footer.
			ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
					false);
			startLabels.setTextTypeface(Typeface.DEFAULT);
			startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
			startLabels.setRefreshingLabel("正在刷新...");// 刷新时
			startLabels.setReleaseLabel("释放立即刷新");// 下来达到一定距离时，显示的提示

			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false,
					true);
			endLabels.setTextTypeface(Typeface.DEFAULT);
			endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
			endLabels.setRefreshingLabel("正在加载...");// 加载时
			endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
		}

		// 下拉和上拉监听事件
		private void initRefreshListener() {
			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 下拉事件
							// 更新系统提示的刷新时间文字
							String label = DateUtils.formatDateTime(
									getActivity(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// The header shows the time of this pull before the request goes out.
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Both flags mark a pull-down, which sends page 1 and scrolls to the
							// top afterwards.
							isFresh = true;
							isDownFresh = true;
							fetchData();

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 上拉时获取的数据
							isFresh = true;
							// Marks a pull-up, which asks doQuery for the next page and appends
							// it.
							isUpFresh = true;
							fetchData();

						}
					});
		}
		
		// 保存数据到本地
		protected void saveToData(String key, String value) {
			DBparam.saveParam(getActivity(), key, value);

		}
		
		/**
		 * Binds one row map to an item layout; row order and contents come from mRowsTotal.
		 */
		private class SchoolAdapter extends CommonAdapter<HashMap<String, String>> {

			public SchoolAdapter(Context context,
					List<? extends Map<String, ?>> mDatas, int itemLayoutId) {
				super(context, mDatas, itemLayoutId);
			}


			@Override
			public void convert(ViewHolder helper, HashMap<String, String> item) {
				// opertime is reformatted through Util.strToDate with the given pattern.
				helper.setText(R.id.tv_school_time, Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm"));
				helper.setText(R.id.tv_school_title, item.get("title"));
				helper.setText(R.id.tv_school_content, item.get("content"));
				Util.setImageViewWight((ImageView) helper.getView(R.id.iv_school_icon), 1, (float) 1.6);
				// A photourl of 10 characters or fewer is treated as absent and the placeholder
				// drawable is shown.
				if (item.get("photourl") != null && item.get("photourl").length() > 10) {
					helper.setImageByUrl(R.id.iv_school_icon, item.get("photourl"));
				}else{
					helper.setImageResource(R.id.iv_school_icon, R.drawable.schoolphoto);
				}
				int pos = helper.getPosition();
				int count = getCount();
				// 最后一项不显示分割线
				if (pos == count - 1) {
					helper.setGone(R.id.divider, false);
				}
			}

			@Override
			public void onItemClick(int rId, HashMap<String, String> data) {
			}
		}	

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When position exceeds id, one is subtracted so it indexes mRowsTotal; position 3
			// with id 2 reads row 2.
			if (position > id) {
				position = position - 1;
			}
			Intent intent  = new Intent(getActivity(),TeacherCommonFragmentActivity.class);
			intent.putExtra("id", mRowsTotal.get(position).get("id"));
			intent.putExtra("content", mRowsTotal.get(position).get("content"));
			intent.putExtra("praisetotal", mRowsTotal.get(position).get("praisetotal"));
			intent.putExtra("readtotal", mRowsTotal.get(position).get("readtotal"));
			intent.putExtra("photourl", mRowsTotal.get(position).get("photourl"));
			intent.putExtra("opertime", mRowsTotal.get(position).get("opertime"));
			intent.putExtra("shareurl", mRowsTotal.get(position).get("shareurl"));
			intent.putExtra("title", mRowsTotal.get(position).get("title"));
			intent.putExtra("praiseusers", mRowsTotal.get(position).get("praiseusers"));
			intent.putExtra("commenttotal", mRowsTotal.get(position).get("commenttotal"));	
			// 添加页码 以供回来时候显示该页
			intent.putExtra("mPageNum", mPageNum);
			startActivityForResult(intent, REQUEST_DETAIL);
			getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}

		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.e("TAG", "onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case TEACHER_REFRESH:
			// Both request codes restore mPageNum from the result; with no data the page is kept,
			// and a missing extra gives 0.
			case REQUEST_DETAIL:
				if (data != null) {
					mPageNum = data.getIntExtra("mPageNum", 0);
				}
			}

		}

		@Override
		public void onClick(View v) {
			// A search restarts at page 1, and isSearch makes showData clear the old rows.
			mPageNum = 1;
			isSearch = true;
			mLoadingView.setVisibility(View.VISIBLE);
			fetchData();
		}
}
