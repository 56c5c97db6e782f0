package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;

import org.json.JSONObject;

import pay.PayService;

/**
 * 付款：显示商品、说明和金额，经支付服务付款；付款成功以结果码1和orderid返回，商城订单（shop为1）先登记为已付款（cmd 56 action 4）
 */
public class ShopPayActivity extends LemiActivity {
	/**
	 * 值为"1"表示活动报名的付款
	 */
	public static final String ACTIVITY_PAY = "activitypay";
	private String TAG = ShopPayActivity.class.getSimpleName();
	private String orderid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_form);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_pay));
		orderid = getIntent().getStringExtra("orderid");
		final String amounts = getIntent().getStringExtra("amounts");
		setItemText(R.id.screens_info, getIntent().getStringExtra("productname") + "\n\n"
				+ getIntent().getStringExtra("desc") + "\n\n" + getString(R.string.screens_amount, amounts));
		findViewById(R.id.screens_input).setVisibility(View.GONE);
		setButtonText(R.id.screens_ok, getString(R.string.screens_pay));
		findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PayService.pay(orderid, amounts)) {
					showDialogOne(ShopPayActivity.this, getString(R.string.prompt), getString(R.string.screens_unpaid));
				} else if ("1".equals(getIntent().getStringExtra("shop"))) {
					markOrderPaid();
				} else {
					paid();
				}
			}
		});
	}

	// The order screen that would mark the order itself closes when it opens this one, so the
	// order list gets the paid state from here.
	private void markOrderPaid() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "56");
		req.put("action", "4");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("state", "1");
		req.put("channel", "支付宝");
		req.put("mobile", getApp().getCid());
		req.put("orderid", orderid);
		MyRequest.requestPost("http://server.example/smc/jsonclient", req.getJsonObject(), TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				if ("0".equals(result.optString("code"))) {
					paid();
				} else {
					showDialogOne(ShopPayActivity.this, getString(R.string.prompt), getString(R.string.screens_pay_failed));
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error);
				showDialogOne(ShopPayActivity.this, getString(R.string.prompt), getString(R.string.screens_pay_failed));
			}
		});
	}

	private void paid() {
		Intent data = new Intent();
		data.putExtra("orderid", orderid);
		setResult(1, data);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}
}
