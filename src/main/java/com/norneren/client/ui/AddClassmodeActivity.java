package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norneren.client.R;

/**
 * 添加上课模式时段：选星期（1周一至周五，2周六，3周日）和起止时间，以RESULT_OK返回week和time
 */
public class AddClassmodeActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_time);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_add_classmode));
		String[] weeks = { getString(R.string.mon_to_fri), getString(R.string.week_sat),
				getString(R.string.week_sun) };
		final Spinner week = (Spinner) findViewById(R.id.screens_week);
		week.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, weeks));
		final TimePicker start = (TimePicker) findViewById(R.id.screens_start);
		final TimePicker end = (TimePicker) findViewById(R.id.screens_end);
		start.setIs24HourView(true);
		end.setIs24HourView(true);
		end.setVisibility(View.VISIBLE);
		findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("week", String.valueOf(week.getSelectedItemPosition() + 1));
				// The same HHmm-HHmm range form as the call-in times.
				data.putExtra("time", String.format("%02d%02d-%02d%02d", start.getCurrentHour(),
						start.getCurrentMinute(), end.getCurrentHour(), end.getCurrentMinute()));
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
}
