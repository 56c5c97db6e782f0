package com.jf.component.calender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import com.norneren.client.R;

import java.util.Locale;

/**
 * Month calendar: a tapped day goes back to the caller as "seldate" (yyyy-MM-dd) with result 365.
 */
public class MxCalender extends Activity {
	/** The result code callers test for a picked date. */
	private static final int RESULT_DATE = 365;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_calender);
		CalendarView calendar = (CalendarView) findViewById(R.id.mx_calender_view);
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				returnDate(year, month, dayOfMonth);
			}
		});
	}

	/** month counts from 0, as in Calendar. */
	void returnDate(int year, int month, int dayOfMonth) {
		Intent data = new Intent();
		data.putExtra("seldate", String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
		setResult(RESULT_DATE, data);
		finish();
	}
}
