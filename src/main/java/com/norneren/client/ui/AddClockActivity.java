package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norneren.client.R;

/**
 * 添加闹钟：选星期（0每天，1-7周一至周日）和时间，以RESULT_OK返回week和time
 */
public class AddClockActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_time);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_add_clock));
		String[] weeks = { getString(R.string.everyday), getString(R.string.week_mon),
				getString(R.string.week_tues), getString(R.string.week_wed),
				getString(R.string.week_thurs), getString(R.string.week_fri),
				getString(R.string.week_sat), getString(R.string.week_sun) };
		final Spinner week = (Spinner) findViewById(R.id.screens_week);
		week.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, weeks));
		final TimePicker start = (TimePicker) findViewById(R.id.screens_start);
		start.setIs24HourView(true);
		findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The week code is the position: "0" every day, "1" to "7" Monday to Sunday.
				data.putExtra("week", String.valueOf(week.getSelectedItemPosition()));
				data.putExtra("time", String.format("%02d:%02d", start.getCurrentHour(), start.getCurrentMinute()));
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
}
