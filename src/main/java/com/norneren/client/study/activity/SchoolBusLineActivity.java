/*
 * Shows a pull-to-refresh list of school bus lines beneath a header view. Pulling down or up sets
 * flags and calls reqeustNetworkData, which builds a paged query in doQuery and posts it. A
 * successful response reaches parseResult, which swaps in a new lineBeans list; a failure posts a
 * failure message instead. Both outcomes reach the views through the handler, which reads the
 * shared isFresh, isDownFresh, isUpFresh and hasNextPage flags to choose scrolling, the empty view
 * or a toast, and then clears the pull flags.
 */
package com.norneren.client.study.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.study.adapter.SchoolBusLineAdapter;
import com.norneren.client.study.bean.LineBean;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 校车路线
 */
public class SchoolBusLineActivity extends LemePLVBaseActivity {
	private String TAG = SchoolBusLineActivity.class.getSimpleName();
	
	/**
	 * Header row inserted at list position 0, so every data row sits one position later than its
	 * index in lineBeans.
	 */
	private View headView;
	

	private ImageView ivBack;
	private ImageView iv_activity_share;
	/**当前页*/
	private int pageNum = 1;
	/**请求回来的数据*/
	private List<LineBean> lineBeans = new ArrayList<LineBean>();
	/**刷新的适配器*/
	private SchoolBusLineAdapter adapter;
	/**是否需要刷新*/
	private boolean isFresh = true;
	/**是否需要下拉刷新*/
	private boolean isDownFresh = true;
	/**是否需要上拉刷新*/
	protected boolean isUpFresh = false;
	

	/**是否还有下一页*/
	private boolean hasNextPage = true;

	/**获取数据成功*/
	private final int WHAT_GET_DATA_SUCCEE = 0;
	/**获取数据失败*/
	private final int WHAT_GET_DATA_FAILED = 1;
	
	/**
	 * Every request outcome reaches the views through this handler, and it is the only place where
	 * the pull flags set by the refresh listeners are cleared again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case WHAT_GET_DATA_SUCCEE:
				loadingView.setVisibility(View.GONE);
				
				// A new adapter is built for each non-empty result because parseResult replaces
				// lineBeans with a fresh list rather than filling the old one; a non-empty page
				// also turns hasNextPage back on.
				if (lineBeans.size() > 0) {
					adapter = new SchoolBusLineAdapter(SchoolBusLineActivity.this
							, lineBeans);
					refreshListView.setAdapter(adapter);
					refreshListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					hasNextPage = true;
				}
				// isFresh starts true and is set again by each pull, so this branch handles pulls
				// and calls onRefreshComplete to end the spinner.
				if (isFresh) {
					if (isDownFresh) {
						(refreshListView.getRefreshableView())
								.setSelection(0);
						isDownFresh = false;
					}
					// The position equal to lineBeans.size() is placed 40 pixels from the top;
					// with the header at 0 and 12 rows, position 12 is the last row.
					if (isUpFresh) {
						(refreshListView.getRefreshableView())
								.setSelectionFromTop(lineBeans.size(), 40);
						// An empty pull-up result ends paging, so doQuery stops advancing pageNum
						// until a non-empty page arrives.
						if (lineBeans.size() == 0) {
							hasNextPage = false;
							Util.showToast(SchoolBusLineActivity.this,
									"没有内容可以加载了！");
						}
						isUpFresh = false;
					}
					isFresh = false;
					refreshListView.onRefreshComplete();
				} else {
					// Outside a pull, an empty result replaces the list with the empty view.
					if (lineBeans.size()==0) {
						refreshListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case WHAT_GET_DATA_FAILED:
				// On failure the list is hidden and the empty view is shown.
				loadingView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (isFresh) {
					isFresh = false;
					refreshListView.onRefreshComplete();
					if (isDownFresh) {
						isDownFresh = false;
					}
					// A failed pull-up has already advanced pageNum in doQuery; clearing
					// hasNextPage makes the next pull-up request that same page again instead of
					// skipping ahead.
					if (isUpFresh) {
						isUpFresh = false;
						hasNextPage = false;
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_bus_line);
		initActivity();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		this.loadingView = findViewById(R.id.ly_loading);
		this.emptyView = findViewById(R.id.empty_list_item);
		
		this.iv_activity_share = (ImageView) findViewById(R.id.iv_activity_share);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		ivBack = (ImageView) findViewById(R.id.back);
		headView = LayoutInflater.from(this).inflate(R.layout.head_school_bus_line,null);
		refreshListView.getRefreshableView().addHeaderView(headView);
		initIndicator(refreshListView);
	}

	@Override
	protected void setListenerToView() {
		ivBack.setOnClickListener(this);
		
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull-down header with the current date and time in
						// abbreviated form.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新显示的label
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The flags must be set before the request, because doQuery reads them to
						// choose the page number.
						isFresh = true;
						// 设置是下拉刷新
						isDownFresh = true;
						reqeustNetworkData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isFresh = true;
						isUpFresh = true;
						reqeustNetworkData();
					}
				});
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ListView positions count the header view, so subtracting the header count makes
				// the first line row 0.
				int realPosition  = position - refreshListView.getRefreshableView().getHeaderViewsCount();
				Log.i(TAG, "onItemClick: position="+realPosition+",id="+id);
				
			}
		});
	}

	
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		// 指令
		req.put("cmd", "41");
		req.put("action", "15");
		req.put("tid", this.getApp().getMy().getId());
		req.put("cid", this.getApp().getCid());
		
		// Example: at pageNum 3, a pull-up with hasNextPage requests page 4 and a pull-down
		// requests page 2; the guard keeps pageNum from going below 1.
		if (isUpFresh && hasNextPage) {
			pageNum++;
		} 
		if (isDownFresh) {
			if (pageNum>1) {
				pageNum--;
			} 
		}
		req.put("currpage", "" + pageNum);
		return req;
	}

	@Override
	protected void reqeustNetworkData() {
		// When checkNetState() returns false, no request is sent and the handler gets a failure message.
		if (checkNetState()) {
			// 具体的请求过程
			JSONObject request = doQuery().getJsonObject();
			LogUtil.d(TAG, request.toString());
			MyRequest.requestPost("http://www.app.example/jsonclient",
					request, TAG, new VolleyInterface() {
						
						@Override
						public void onMySuccess(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							parseResult(response);
						}
						
						@Override
						public void onMyError(VolleyError error) {
							LogUtil.d(TAG, error.toString());
							handler.sendEmptyMessage(WHAT_GET_DATA_FAILED);
						}
						
					});
		} else {
			handler.sendEmptyMessage(WHAT_GET_DATA_FAILED);
		}
	}
	/**
	 * Replaces lineBeans with a newly built list and signals success, so the handler renders the
	 * whole list rather than appending rows.
	 */
	protected void parseResult(JSONObject response) {
		List<LineBean> tempData = new ArrayList<LineBean>();
		tempData.add(new LineBean("TCL国际E城-1"));
		tempData.add(new LineBean("TCL国际E城-2"));
		tempData.add(new LineBean("TCL国际E城-3"));
		tempData.add(new LineBean("TCL国际E城-4"));
		tempData.add(new LineBean("TCL国际E城-5"));
		tempData.add(new LineBean("TCL国际E城-6"));
		tempData.add(new LineBean("TCL国际E城-7"));
		tempData.add(new LineBean("TCL国际E城-8"));
		tempData.add(new LineBean("TCL国际E城-9"));
		tempData.add(new LineBean("TCL国际E城-10"));
		tempData.add(new LineBean("TCL国际E城-11"));
		tempData.add(new LineBean("TCL国际E城-12"));
		lineBeans = tempData;
		handler.sendEmptyMessage(WHAT_GET_DATA_SUCCEE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// overridePendingTransition is called after finish so that the given animations apply
			// to this activity closing.
			this.hideSoftInputView();
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		}
	}
}
