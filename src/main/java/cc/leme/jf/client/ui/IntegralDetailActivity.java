/*
 * Lists the user's points history page by page in a pull-to-refresh list. fetchData2 posts cmd 55
 * action 2 with a currpage number, and showData parses the body array into maps sorted newest
 * first and adds them to the inherited mRowsTotal list that backs the adapter. The inherited
 * isDownFresh, isUpFresh and isFresh flags choose the page in doQuery, and either showData or the
 * error callback ends the refresh and clears them. Page 1 replaces the accumulated rows and
 * re-attaches the adapter; later pages append and scroll to the first new row.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.adapter.IntegralAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分明细
 *
 */
public class IntegralDetailActivity extends LemiActivity {
	public static final String TAG = IntegralDetailActivity.class.getSimpleName();

	private PullToRefreshListView listView;
	private IntegralAdapter adapter;
	private TextView mTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integraldetail);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		mTitle = (TextView)findViewById(R.id.tv_common_title);
		setBackEvent();
		mTitle.setText(getResources().getString(R.string.integral_detail));
		mLoadingView = findViewById(R.id.ly_loading);
		// The adapter is built over mRowsTotal before any data arrives, and showData rebinds it
		// after every successful page.
		adapter = new IntegralAdapter(IntegralDetailActivity.this, mRowsTotal,
				R.layout.item_more_wallect);
		initIndicator(listView);
		initRefreshListener(listView);

		// When the network check fails no request is sent, so the loading view stays as laid out.
		if (checkNetState()) {
			fetchData2();
		}
	}

	@Override
	public void fetchData2() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());

		MyRequest.requestPost("http://www.server.example/jsonclient", request,
				TAG, new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						mLoadingView.setVisibility(View.GONE);
						showData(result.toString());
					}

					@Override
					public void onMyError(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						LogUtil.d(TAG, error);
						// An empty list makes rows.size() zero, which stops doQuery from advancing
						// mPageNum past pages above 1: after a failed pull-up for page 2, mPageNum
						// stays 2.
						if (isUpFresh) {
							// 本页未加载成功，下次上拉仍请求同一页
							rows = parseRows(null);
						}
						if (isFresh) {
							listView.onRefreshComplete();
						}
						isDownFresh = false;
						isUpFresh = false;
						isFresh = false;
					}

				});
	}

	// 获取查询积分明细的请求json数据
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd",
				"55");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getMy().getId());
		// On pull-up, page 1 always moves to 2, and later pages advance only if the last batch had
		// rows, so if page 3 came back empty the next pull-up asks for page 3 again. The pull-down
		// reset below runs afterwards, so it wins if both flags are set.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				if (rows.size() != 0) {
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
	 * 显示数据
	 * 
	 * @param result
	 */
	@Override
	protected void showData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if ("0".equals(jo.getString("code"))) {
				if (jo.has("body")
						&& jo.getJSONArray("body").length() >= 1) {
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				} else {
					rows = parseRows(null);
				}
				if (rows != null) {
					// Page 1 replaces the accumulated rows and other pages append to them.
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					// Records the index of the first appended row, which the pull-up branch
					// scrolls to.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// Only page 1 sets the adapter and updates the empty-list visibility; later pages
				// rely on bindData and the pull-up branch's notifyDataSetChanged.
				if (mPageNum == 1) {
					listView.setAdapter(adapter);
					initList();
					adapter.notifyDataSetChanged();
				}

				if (isFresh) {
					listView.onRefreshComplete();
					if (isDownFresh) {
						// 刷新完成后始终把ListView位置放在项目中的第一个项目
						listView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						// Puts the first newly loaded row 40 pixels below the top of the list.
						listView.getRefreshableView().setSelectionFromTop(pos,
								40);
						// An empty page keeps the list in place and only tells the user there is
						// nothing more to load.
						if (rows.size() == 0)
							Toast.makeText(IntegralDetailActivity.this, getResources().getString(R.string.nodata_can_load), Toast.LENGTH_SHORT)
									.show();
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
	 * 解析数据，按操作时间倒序排列
	 * 
	 * @param ja
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		// Returns a new list every time, empty for a null array. Each element becomes a map of id,
		// num, opertime and content; a missing id makes getString throw, so that element is logged
		// and skipped, while missing other keys become empty strings through optString.
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("num", json.optString("num"));
					hash.put("opertime", json.optString("opertime"));
					hash.put("content", json.optString("content"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", TAG, ex);
				}
			}

			if (!listvalue.isEmpty()) {
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								// Sorts descending by plain string comparison of opertime, so the
								// order is chronological only when all opertime strings share the
								// same zero-padded format.
								return object2.get("opertime")
										.compareTo(object1
												.get("opertime"));
							}

						});
			}
		}
		return listvalue;
	}
	/**
	 * 列表显示及限制操作
	 */
	private void initList() {

		LogUtil.d(TAG, "" + rows.size());
		// An empty first page hides the list and leaves the empty-list item showing; otherwise the
		// list is shown and that item is hidden.
		if (rows == null || rows.isEmpty()) {
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item))
					.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart((UmengEventKey.mxVersion + TAG));
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

}
