// A small working replacement for Android-PickerView's options picker: a dialog with up to three
// linked wheels (NumberPicker), each showing its items' toString(), that hands the chosen indexes
// to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

	private final Context context;
	private ArrayList<T> options1;
	private ArrayList<ArrayList<T>> options2;
	private ArrayList<ArrayList<ArrayList<T>>> options3;
	private boolean linkage;
	private String[] labels = new String[3];
	private String title;
	private boolean cyclic;
	private int[] selected = new int[3];
	private OnOptionsSelectListener listener;
	private AlertDialog dialog;
	private NumberPicker wheel1, wheel2, wheel3;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<T> options1) {
		setPicker(options1, null, null, false);
	}

	public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
		setPicker(options1, options2, null, linkage);
	}

	/**
	 * With linkage the second and third wheels show the lists under the items chosen before them;
	 * without it they show the first list of each level.
	 */
	public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
			ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
		this.options1 = options1;
		this.options2 = options2;
		this.options3 = options3;
		this.linkage = linkage;
	}

	public void setLabels(String label1, String label2) {
		setLabels(label1, label2, null);
	}

	public void setLabels(String label1, String label2, String label3) {
		labels = new String[] { label1, label2, label3 };
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setSelectOptions(int option1) {
		setSelectOptions(option1, 0);
	}

	public void setSelectOptions(int option1, int option2) {
		selected = new int[] { option1, option2, 0 };
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		wheel1 = addWheel(layout);
		wheel2 = addWheel(layout);
		wheel3 = addWheel(layout);
		fill(wheel1, options1, 0, selected[0]);
		fill(wheel2, level2(), 1, selected[1]);
		fill(wheel3, level3(), 2, selected[2]);
		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(wheel2, level2(), 1, 0);
				fill(wheel3, level3(), 2, 0);
			}
		});
		wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(wheel3, level3(), 2, 0);
			}
		});
		dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						selected = new int[] { value(wheel1), value(wheel2), value(wheel3) };
						if (listener != null) {
							listener.onOptionsSelect(selected[0], selected[1], selected[2]);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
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

	private NumberPicker addWheel(LinearLayout layout) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(wheel);
		return wheel;
	}

	private List<T> level2() {
		if (options2 == null || options2.isEmpty()) {
			return null;
		}
		return options2.get(linkage ? wheel1.getValue() : 0);
	}

	private List<T> level3() {
		if (options3 == null || options3.isEmpty() || wheel2.getVisibility() != View.VISIBLE) {
			return null;
		}
		List<ArrayList<T>> lists = options3.get(linkage ? wheel1.getValue() : 0);
		return lists.isEmpty() ? null : lists.get(linkage ? wheel2.getValue() : 0);
	}

	/**
	 * Shows items on the wheel with the given row chosen (the last one when it is past the end),
	 * or hides the wheel when there are none.
	 */
	private void fill(NumberPicker wheel, List<T> items, int level, int row) {
		if (items == null || items.isEmpty()) {
			wheel.setVisibility(View.GONE);
			return;
		}
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = labels[level] == null ? String.valueOf(items.get(i)) : items.get(i) + labels[level];
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(texts.length - 1);
		wheel.setDisplayedValues(texts);
		wheel.setValue(Math.min(row, texts.length - 1));
		wheel.setWrapSelectorWheel(cyclic);
		wheel.setVisibility(View.VISIBLE);
	}

	private int value(NumberPicker wheel) {
		return wheel.getVisibility() == View.VISIBLE ? wheel.getValue() : 0;
	}
}
