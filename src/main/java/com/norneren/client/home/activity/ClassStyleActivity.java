/*
 * A screen that lists class posts in a pull-to-refresh list, fetched page by page from a JSON
 * endpoint and drawn by ClassStyleAdapter. Pull gestures set PageNum and call reqeustNetworkData,
 * which builds the request from PageNum and the current child, then hands the response, page and
 * httpHandler to the adapter. A row's praise tap stores that row in the bean field, which both the
 * praise request and its success callback read. Results from the detail screen patch a row in
 * place, and result code 0x1011 reloads the list.
 */
package com.norneren.client.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.home.adapter.ClassStyleAdapter;
import com.norneren.client.home.bean.ClassStyleBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒新
 */
public class ClassStyleActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack, AdapterView.OnItemClickListener{

	private static String TAG=ClassStyleActivity.class.getSimpleName();


	private List<ClassStyleBean> list;
	private ClassStyleBean bean;
	private ImageView back, mPublish;
	private LinearLayout mMyAlbumLayout;// 我的晒新
	/**
	 * Page numbers start at 1; a pull-down resets this to 1, and a pull-up adds 1 only when the
	 * previous load has finished.
	 */
	private int PageNum=1;//页码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_style);

		initActivity(); // 1初始化Controls
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		mMyAlbumLayout = (LinearLayout)findViewById(R.id.show_my_linear);
		mPublish = (ImageView)findViewById(R.id.show_menu_dialog_iv);
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);

		commonAdapter = new ClassStyleAdapter(this, null,
				R.layout.item_class_style);
		commonAdapter.setCallBack(this);
		refreshListView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		mMyAlbumLayout.setOnClickListener(this);
		mPublish.setOnClickListener(this);
		
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				reqeustNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// reqeustNetworkData sets loadFinish to false, so a pull-up while a request is
				// still in flight does not advance the page and sends message 4098 instead.
				if (loadFinish) {
					PageNum++;
					reqeustNetworkData();
				} else {
					httpHandler.sendEmptyMessage(4098);
				}
			}
		});
		
		refreshListView.setOnItemClickListener(this);

	}

	@Override
	protected void reqeustNetworkData() {
		loadFinish = false;//设置加载未完成
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG,"requestNetworkData: requestParams="+jsonObject);
		MyRequest.requestPost("https://www.school-app.example/jsonclient",jsonObject, TAG, new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject response) {
				// The adapter receives PageNum along with the response, so it can tell a first
				// page from a later one that should be added to the existing rows.
				LogUtil.d(TAG,"onMySuccess: response="+response);
				((ClassStyleAdapter)commonAdapter).handleHttpResult(response, PageNum, ClassStyleBean.class, httpHandler);
			}
			
			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.exception_network));
				// After a failed request, message 4097 goes to the same httpHandler that the
				// adapter uses on success.
				httpHandler.sendEmptyMessage(4097);
			}
		});
	}
	
	/**
	 * 全班晒新
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "113");
		req.put("action", "1");
		// tid falls back to "0" when there is no current child or its tid is null; classid is
		// added only when a child exists.
		req.put("tid",
				(getApp().getCurChild() == null || getApp().getCurChild().getTid() == null) ?  "0" : getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		// Sent as a string, so for example PageNum 3 becomes "3".
		req.put("currpage", "" + PageNum);
		if (getApp().getCurChild() != null) {
			req.put("classid", getApp().getCurChild().getClassid());
		}
		return req;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Clicking publish hides this icon, and this line shows it again when the screen resumes
		// after returning.
		mPublish.setVisibility(View.VISIBLE);
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//umeng
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.show_my_linear://我的晒新
			Intent intent = new Intent(ClassStyleActivity.this,MyClassStyleActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.show_menu_dialog_iv:
			// 发布晒新
			mPublish.setVisibility(View.GONE);
			Intent i = new Intent(ClassStyleActivity.this,ClassStylePubllishActivity.class);
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(int position) {
	}

	@Override
	public void refresh(int viewid, int position) {
		// The row is kept in the bean field, so sumbitPraiseQue and its success callback both use
		// whichever row the field holds when they run.
		list = (List<ClassStyleBean>) commonAdapter
				.getDatas();
		bean = list.get(position);

		switch (viewid) {
		case R.id.praise_linear:// 赞
			sumbitPraiseQue();
			break;

		default:
			break;
		}

	}

	/**
	 * 评论刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode, not requestCode. 0x02 carries the updated bean and its position,
		// and the position defaults to 0 when missing.
		switch (resultCode) {
		case 0x02:
			if (data != null) {
				List<ClassStyleBean> list = (List<ClassStyleBean>) commonAdapter
						.getDatas();
				ClassStyleBean intentBean = (ClassStyleBean) data
						.getParcelableExtra("ClassStyleBean");
				ClassStyleBean bean = list.get(data
						.getIntExtra("position", 0));
				bean.setPraisestate(intentBean.getPraisestate());
				bean.setPraisecount(intentBean.getPraisecount());
				bean.setReplytotal(intentBean.getReplytotal());
				commonAdapter.notifyDataSetChanged();
			}
			break;
			
		case 0x1011:
			reqeustNetworkData();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交赞
	 */
	private void sumbitPraiseQue() {
		Util.showProgress(this, getString(R.string.loading_server), false);
		JSONObject jsonObject = getPraiseParams().getJsonObject();
		LogUtil.d(TAG,"requestNetworkData: requestParams="+jsonObject);
		MyRequest.requestPost("https://www.school-app.example/jsonclient",jsonObject, TAG, new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG,"onMySuccess: response="+response);
				try {
					// A code of "0" counts as success; any other code shows the has_praise message
					// and leaves the row unchanged.
					if (response.getString("code").equals("0")) {
						if (bean != null) {
							Util.toast(getString(R.string.suc_praise));
							// The count is stored as a string, so it is parsed, raised by one and
							// stored again; for example "4" becomes "5", and the praise state is
							// set to "1".
							int praisecount = Integer.valueOf(bean.getPraisecount());
							praisecount += 1;
							bean.setPraisecount(String.valueOf(praisecount));
							bean.setPraisestate("1");
							commonAdapter.notifyDataSetChanged();
						}
					} else {
						Util.toast(getString(R.string.has_praise));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toast(getString(R.string.fail_praise));
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.exception_network));	
			}
		});
	}

	private JsonRequest getPraiseParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "113");
		req.put("action", "31");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid() : "0");
		if (bean != null) {
			req.put("id", bean.getId());
		}
		req.put("type", "1");
		req.put("oper", "1");
		return req;
	}

	/**
	 * 晒新日志详情页（用于评论，赞数据更新）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter view's position counts header views, so they are subtracted to get the
		// adapter index; with one header, a click at position 1 gives pos 0.
		int pos=position-refreshListView.getRefreshableView().getHeaderViewsCount();
		LogUtil.i("onItemClick: pos="+pos+",id="+id);
		Intent i = new Intent(ClassStyleActivity.this,ClassStyleDetailActivity2.class);
		ClassStyleBean bean = (ClassStyleBean) commonAdapter.getItem(pos);
		i.putExtra("ClassStyleBean", bean);
		i.putExtra("position", pos);
		// The detail screen reports back through onActivityResult, where result code 0x02 updates
		// the praise and reply counts of the row at the returned position.
		startActivityForResult(i, 0x02);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
}
