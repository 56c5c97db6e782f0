package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.norneren.client.R;
import com.norneren.client.util.Util;

/**
 * 赞助活动：输入赞助金额，经付款界面付款
 */
public class SupportActivity extends LemiActivity {
	private String name;
	private String desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_form);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_support));
		name = getIntent().getStringExtra("name");
		desc = getString(R.string.screens_organiser, getIntent().getStringExtra("opername"),
				getIntent().getStringExtra("mobile")) + "\n" + getIntent().getStringExtra("time");
		setItemText(R.id.screens_info, name + "\n\n" + desc);
		EditText amount = (EditText) findViewById(R.id.screens_input);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		amount.setHint(R.string.screens_support_amount);
		setButtonText(R.id.screens_ok, getString(R.string.screens_support));
		findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amounts = getEditText(R.id.screens_input).trim();
				if (!amounts.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amounts) < 1) {
					showDialogOne(SupportActivity.this, getString(R.string.prompt),
							getString(R.string.sponsorship_amount_can_not_be_less_than_1_yuan));
					return;
				}
				Intent pay = new Intent(SupportActivity.this, ShopPayActivity.class);
				pay.putExtra("productname", name);
				pay.putExtra("desc", desc);
				pay.putExtra("amounts", amounts);
				pay.putExtra("orderid", getIntent().getStringExtra("id"));
				startActivityForResult(pay, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			Util.toast(getString(R.string.screens_support_thanks));
			finish();
		}
	}
}
