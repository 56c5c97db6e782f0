// A small working replacement for Android-PickerView's time picker: a dialog with year, month and
// day wheels (NumberPicker), plus hour and minute for Type.ALL, that hands the chosen date to the
// listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerView {

	private final Context context;
	private final Type type;
	private Calendar time = Calendar.getInstance();
	private int startYear = 1900;
	private int endYear = 2100;
	private boolean cyclic;
	private boolean cancelable;
	private OnTimeSelectListener listener;
	private AlertDialog dialog;

	public enum Type {
		ALL, YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	public TimePickerView(Context context, Type type) {
		this.context = context;
		this.type = type;
	}

	public void setTime(Date date) {
		time = Calendar.getInstance();
		time.setTime(date);
	}

	public void setRange(int startYear, int endYear) {
		this.startYear = startYear;
		this.endYear = endYear;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		final NumberPicker year = addWheel(layout, startYear, endYear, time.get(Calendar.YEAR));
		final NumberPicker month = addWheel(layout, 1, 12, time.get(Calendar.MONTH) + 1);
		final NumberPicker day = addWheel(layout, 1, time.getActualMaximum(Calendar.DAY_OF_MONTH),
				time.get(Calendar.DAY_OF_MONTH));
		final NumberPicker hour = addWheel(layout, 0, 23, time.get(Calendar.HOUR_OF_DAY));
		final NumberPicker minute = addWheel(layout, 0, 59, time.get(Calendar.MINUTE));
		if (type == Type.YEAR_MONTH_DAY) {
			hour.setVisibility(View.GONE);
			minute.setVisibility(View.GONE);
		}
		NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar first = new GregorianCalendar(year.getValue(), month.getValue() - 1, 1);
				day.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
				day.setWrapSelectorWheel(cyclic);
			}
		};
		year.setOnValueChangedListener(monthChange);
		month.setOnValueChangedListener(monthChange);
		dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						time = Calendar.getInstance();
						time.clear();
						if (type == Type.ALL) {
							time.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(),
									minute.getValue());
						} else {
							time.set(year.getValue(), month.getValue() - 1, day.getValue());
						}
						if (listener != null) {
							listener.onTimeSelect(time.getTime());
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private NumberPicker addWheel(LinearLayout layout, int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setWrapSelectorWheel(cyclic);
		layout.addView(wheel);
		return wheel;
	}
}
