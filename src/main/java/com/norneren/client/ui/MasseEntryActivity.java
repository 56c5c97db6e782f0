package com.norneren.client.ui;

import android.os.Bundle;

/**
 * 集体报名（type为1的活动）：与SignupActivity同一报名表单，报名类型为活动（actiontype为0）
 */
public class MasseEntryActivity extends SignupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The detail screen passes only the activity id; SignupActivity also sends the type.
		getIntent().putExtra("actiontype", "0");
		super.onCreate(savedInstanceState);
	}
}
