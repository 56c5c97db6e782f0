/*
 * Shows the user's usable points balance and links to the points detail screen. On create it wires
 * the back and detail buttons, then posts a query built from the app's cid and the current user's
 * id; the reply is parsed by showData, which writes the balance into the title text view. The
 * loading layout is hidden on both success and failure, and a failure also shows a network toast.
 * Resume and pause report page start, page end and an event to the analytics agent under
 * UmengEventKey.mxVersion plus the class name.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 我的积分
 *
 */
public class IntegralActivity extends Activity implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the suffix of the analytics page name.
	 */
	private static String TAG = IntegralActivity.class.getSimpleName();

	private ImageView mBack;
	private Button mDetail;
	private View mLoadingLayout;
	private TextView mIntegral;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral);
		mBack = (ImageView) findViewById(R.id.back);
		mDetail = (Button) findViewById(R.id.btn_detail);
		mLoadingLayout = findViewById(R.id.ly_loading);
		// The balance text goes into the view with id tv_title, so the title view also shows the
		// number.
		mIntegral = (TextView) findViewById(R.id.tv_title);
		setClick();
		fetchData();
	}

	/**
	 * 获取积分余额
	 */
	private void fetchData() {
		// The body carries cmd 55 with action 1; the detail screen sends the same cmd with action
		// 2 and a page number.
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());

		// The third argument repeats the cmd string, where the detail screen passes its class TAG
		// instead.
		MyRequest.requestPost("http://www.server.example/jsonclient", request,
				"55", new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						mLoadingLayout.setVisibility(View.GONE);
						LogUtil.d(TAG, result.toString());
						showData(result.toString());
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.toast(getResources().getString(
								R.string.fail_network));
						LogUtil.d(TAG, error.toString());
						mLoadingLayout.setVisibility(View.GONE);
					}

				});
	}

	private void setClick() {
		mBack.setOnClickListener(this);
		mDetail.setOnClickListener(this);
	}

	// 获取查询积分余额的请求json数据
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd",
				"55");
		req.put("action", "1");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		return req;
	}
	/**
	 * 显示数据
	 * 
	 * @param result
	 */
	protected void showData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Only code "0" with a num key changes the text; a non-numeric num makes
			// Integer.valueOf throw, which the catch below logs, leaving the title as it was.
			if ("0".equals(jo.getString("code"))) {
				if (jo.has("num")) {
					int intergral = Integer.valueOf(jo.getString("num"));
					// Negative balances show as 0, e.g. "-5" gives label+"0"; otherwise the raw
					// num string is appended, so "120" gives label+"120".
					if(intergral<0){
						mIntegral.setText(getResources().getString(R.string.usable_integral)+"0");
					}else{
						mIntegral.setText(getResources().getString(R.string.usable_integral)+jo.getString("num"));
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		// 查看积分账户明细
		case R.id.btn_detail:
			Intent i = new Intent(IntegralActivity.this,IntegralDetailActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		default:
			break;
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
	@Override
	public void finish() {
		// The reverse slide is set here so that every close through finish, including the back
		// image, animates left-to-right.
		super.finish();	
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}
}
