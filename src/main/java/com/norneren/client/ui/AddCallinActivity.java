package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.norneren.client.R;
import com.norneren.client.util.Util;

/**
 * 添加呼入号码：返回结果码1和newMobile
 */
public class AddCallinActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_form);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_add_callin));
		setItemText(R.id.screens_info, getString(R.string.screens_callin_hint));
		((EditText) findViewById(R.id.screens_input)).setInputType(InputType.TYPE_CLASS_PHONE);
		setButtonText(R.id.screens_ok, getString(R.string.sure));
		findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = getEditText(R.id.screens_input).trim();
				if (Util.isBlank(mobile)) {
					showDialogOne(AddCallinActivity.this, getString(R.string.prompt),
							getString(R.string.screens_callin_hint));
					return;
				}
				Intent data = new Intent();
				data.putExtra("newMobile", mobile);
				setResult(1, data);
				hideSoftInputView();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
}
