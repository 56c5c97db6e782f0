/*
 * Shows a grid of quick buttons loaded with command 119, action 1, and works in one of two modes.
 * The mode is set by the DATA intent extra: it equals the quick_button_select string in select
 * mode and is anything else otherwise. In select mode, tapping a button posts action 2 with the
 * button's type and returns the server's shortcut key values as result code 2. In normal mode,
 * tapping opens the activity mapped to that type, or a questionnaire web page for type "23". Each
 * onResume rereads the current child's sid, which decides whether the link-to-school prompt is
 * visible and is later used by the questionnaire.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseGridViewActivity;
import cc.leme.jf.client.model.QuickButtonBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.R;
import com.norneren.client.adapter.QuickButtonAdapter;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.AddSchoolActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.QuickActivityConstants;
import com.norneren.client.util.QuickButtonConstants;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusActivity2 extends LemePLVBaseGridViewActivity implements AdapterView.OnItemClickListener {
	private TextView mTitle;
	private String TAG = CampusActivity2.class.getSimpleName();
	private ImageView back;


	/**
	 * The same key is read as the incoming mode flag and written as an outgoing result extra.
	 */
	public static String SELECT_QUICK_REQUEST_DATA = "DATA";
	public static String SELECT_QUICK_REQUEST_DATA_STR = "DATA_STR";
	/**
	 * null or any value other than the quick_button_select string means normal mode.
	 */
	private String number;
	private TextView campus_link_school;
	/**
	 * Starts as ""; onResume replaces it with the current child's sid when a child exists.
	 */
	private String sid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus);
		initActivity();
	}

	@Override
	protected void initData(){
		// Only the intent is read here. initView and onItemClick compare number against the
		// select-mode string.
		number = getIntent().getStringExtra(SELECT_QUICK_REQUEST_DATA);

	}

	@Override
	protected void initView(){
		back = (ImageView) findViewById(R.id.back);
		campus_link_school = (TextView) findViewById(R.id.campus_link_school);
		mTitle = ((TextView) findViewById(R.id.tv_common_title));
		if(number != null&&number.equals(getString(R.string.quick_button_select))){
			mTitle.setText(R.string.quick_button_select);
		}else{
			mTitle.setText(R.string.campus);
		}
		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);
		refreshView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		commonAdapter = new QuickButtonAdapter(this, null, R.layout.item_quick_button);
		// Only select mode marks the adapter as "quick".
		if(number != null&&number.equals(getString(R.string.quick_button_select))) ((QuickButtonAdapter)commonAdapter).setType("quick");
		refreshView.getRefreshableView().setAdapter(commonAdapter);
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		campus_link_school.setOnClickListener(this);
		refreshView.setOnItemClickListener(this);
	}

	@Override
	protected void reqeustNetworkData() {
		loadFinish = false;
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);

		MyRequest.requestPost("http://app.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				((QuickButtonAdapter) commonAdapter).handleHttpResult(response, QuickButtonBean.class, httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.can_not_connect_to_the_server_please_check_your_network ));
				httpHandler.sendEmptyMessage(4097);
			}
		});
	}

	/**
	 * Builds the listing query. tid falls back to "0" the same way as in getUpdateParams.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "119");
		req.put("action", "1");
		req.put("tid", (getApp().getCurChild() != null && getApp().getCurChild().getTid() != null) ? getApp().getCurChild().getTid() : "0");
		req.put("cid", getApp().getCid());

		return req;
	}

	private void showCurrentChildSchoolInfo() {
		ChildBean childBean = LemiApp.getInstance().getCurChild();
		if (childBean != null) {
			sid = childBean.getSid();
			// The prompt is hidden when the child has a real sid and shown when the sid is empty
			// or "0". For example, sid "0" makes it visible; with no child at all, it is hidden.
			if (!TextUtils.isEmpty(sid) && !sid.equals("0")) {
				campus_link_school.setVisibility(View.GONE);
			}else{
				campus_link_school.setVisibility(View.VISIBLE);
			}
		}else{
			campus_link_school.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.back:
		 finish();
		 overridePendingTransition(R.anim.enter_lefttoright,
		 R.anim.exit_lefttoright);
		 break;
		 case R.id.campus_link_school:
			 // -1 makes startNewActivity use a plain startActivity.
			 startNewActivity(AddSchoolActivity.class, -1);
			 break;
		default:
			break;
		}
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position is used as is, with no header offset.
		QuickButtonBean bean = (QuickButtonBean) commonAdapter.getItem(position);
		if(number != null&&number.equals(getString(R.string.quick_button_select))){
			reqeustUpdate(bean.getType());
		}else{
			clickQuickBtn(bean.getType());
		}
	}

	private void clickQuickBtn(String type) {
		// Types missing from the quick map are ignored.
		if(QuickButtonConstants.getQuickMap().containsKey(type)){
			if(type.equals("23")){
				// Only null or empty is rejected, so a sid of "0" still opens the page with sid=0.
				if(sid == null || sid.isEmpty()){
					Util.showToast(this, getString(R.string.toast_unbind));
				} else {
					Intent i = new Intent(this, WebViewActivity.class);
					String url = "http://app.example/questionnaire?method=appquerytemplate&mobile=" + LemiApp.getInstance().getCid() + "&sid=" + sid;
					i.putExtra("outsideurl", url);
					i.putExtra("title", getString(R.string.questionnaire_survey));
					// The web page is opened with cid and sid in its query string and with the web
					// view menu hidden.
					i.putExtra("hideWebviewMenu", true);
					startActivity(i);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}

			}else{
				// Every other mapped type opens the class registered for it in
				// QuickActivityConstants.
				startNewActivity((Class) QuickActivityConstants.getActivityQuickMap().get(type), -1);
			}
		}
	}
	
	private void startNewActivity(Class cls, int requestCode) {
		LogUtil.i("执行了");
		Intent intent = new Intent(this, cls);
		// Only positive codes start for a result; 0 and -1 both use startActivity.
		if (requestCode > 0)
			startActivityForResult(intent, requestCode);
		else {
			LogUtil.i("执行了requestCode=" + requestCode);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Rerun on every resume, so coming back from AddSchoolActivity picks up a newly bound
		// school and updates sid.
		showCurrentChildSchoolInfo();

		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * number here is the tapped button's type and hides the field of the same name.
	 */
	protected void reqeustUpdate(final String number) {
		Util.showProgress(CampusActivity2.this, getString(R.string.loading_server),false);
		JSONObject jsonObject = getUpdateParams(number).getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost("http://app.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				Util.hideProgress();
				try {
					// Only code "0" returns a result and closes the screen. Other codes just hide
					// the progress, and missing keys raise JSONException, which shows a failure
					// toast.
					if (response.getString("code").equals("0")) {
						doResult(response.getString("shortcutkey"), response.getString("shortcutkeystr"));
					}
				} catch (JSONException e) {
					Util.toast(getString(R.string.operate_failed));
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				Util.toast(getString(R.string.exception_network));
			}
		});
	}

	private void doResult(String shortcutkeys, String shortcutkeystr) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(SELECT_QUICK_REQUEST_DATA, shortcutkeys);
		resultIntent.putExtra(SELECT_QUICK_REQUEST_DATA_STR, shortcutkeystr);
		// Result code 2 carries both shortcut values back to the caller before finishing.
		setResult(2, resultIntent);

		finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	private JsonRequest getUpdateParams(String type) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "119");
		req.put("action", "2");
		req.put("tid", (getApp().getCurChild() != null && getApp().getCurChild().getTid() != null) ? getApp().getCurChild().getTid() : "0");
		req.put("cid", getApp().getCid());
		// Sent as "number": the tapped button's type.
		req.put("number", type);

		return req;
	}
}
