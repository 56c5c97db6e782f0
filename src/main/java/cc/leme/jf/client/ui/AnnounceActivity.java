/*
 * Shows a paged list of school announcements, loaded with command 37 through MyRequest. Pulling
 * down resets PageNum to 1 and reloads. Pulling up asks for the next page only when loadFinish
 * says the previous request is done. Each response goes to SchoolAnnounceAdapter.handleHttpResult
 * together with PageNum and the base class's httpHandler. Tapping a row opens ReplyActivity for
 * that bean.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.SchoolAnnounceAdapter;
import com.norneren.client.home.bean.SchoolAnnounceBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AnnounceActivity extends LemePLVBaseActivity {


	private static String TAG = "AnnounceActivity";
	private ImageView back;
	private TextView mTitle;
	/**
	 * Page numbers start at 1. The value is sent as "currpage" and passed to the adapter along
	 * with each response.
	 */
	private int PageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_grade);
		initActivity();
		// The first page is requested right after the base setup.
		reqeustNetworkData();
	}

	@Override
	protected void initView() {
		mTitle = ((TextView) findViewById(R.id.tv_common_title));
		mTitle.setText(R.string.school_notice);
		back = ((ImageView) findViewById(R.id.back));
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no data; handleHttpResult fills it.
		commonAdapter = new SchoolAnnounceAdapter(this, null, R.layout.sc_announce_item);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		back.setOnClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so doQuery asks for the first page again.
				PageNum = 1;
				reqeustNetworkData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared at the start of every request, so PageNum cannot advance
				// twice while one request is still pending.
				if (loadFinish) {
					PageNum++;
					reqeustNetworkData();
				}else{
					// previous page still loading; let the base handler end the refresh
					httpHandler.sendEmptyMessage(4098);
				}
			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The pull-to-refresh list counts its header views in pos. With one header,
				// tapping the first announcement gives pos 1 and realPosition 0.
				int realPosition = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i( "onItemClick: pos=" + realPosition + ",id=" + id);
				Intent i = new Intent(AnnounceActivity.this, ReplyActivity.class);
				SchoolAnnounceBean bean = (SchoolAnnounceBean) commonAdapter.getItem(realPosition);
				i.putExtra("SchoolAnnounceBean", bean);
				// Opens the reply screen with request code 2.
				startActivityForResult(i, 2);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});

	}

	@Override
	protected void reqeustNetworkData() {
		loadFinish = false;
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost("http://app.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				((SchoolAnnounceAdapter) commonAdapter).handleHttpResult(response, PageNum, SchoolAnnounceBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.exception_network));
				// PageNum is not changed on error, so the next pull-up asks for the page after the
				// current value.
				httpHandler.sendEmptyMessage(4097);
			}
		});
	}


	
	// request params: cmd cid tid action currpage
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "37");
		req.put("action", "1");
		// A fixed window from 2000-01-01 to 2099-01-01 is always sent in place of a user-chosen
		// date range.
		req.put("datetime", "2000-01-01");
		req.put("datetime1", "2099-01-01");
		// Falls back to "0" when there is no current child or the child has no tid.
		req.put("tid", (getApp().getCurChild() != null && getApp().getCurChild().getTid() != null) ? getApp().getCurChild().getTid() : "0");
		req.put("cid", getApp().getCid());
		req.put("currpage", ""+PageNum);
		return req;
	}


	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(UmengEventKey.grow_notification); // 统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_notification);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(UmengEventKey.grow_notification);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Closes with the left-to-right animation, the reverse of the one used when opening
			// ReplyActivity.
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;

		default:
			break;
		}

	}
}
