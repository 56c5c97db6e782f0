package com.jf.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.norneren.client.R;

/**
 * Edits height, weight and the daily goal of steps; "save" hands the three texts to the callback.
 */
public class HealthySettingDialog extends DialogFragment {
	private String mHeight;
	private String mWeight;
	private String mSteps;
	private CallBack mCallBack;

	private static final String KEY_HEIGHT = "healthy_height";
	private static final String KEY_WEIGHT = "healthy_weight";
	private static final String KEY_STEPS = "healthy_steps";

	public interface CallBack {
		public void onSaveCallBack(String height, String weight, String step);
	}

	public HealthySettingDialog() {
		this("", "", "");
	}

	/** The current values, shown in the fields. */
	public HealthySettingDialog(String height, String weight, String steps) {
		mHeight = height;
		mWeight = weight;
		mSteps = steps;
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_HEIGHT, mHeight);
		outState.putString(KEY_WEIGHT, mWeight);
		outState.putString(KEY_STEPS, mSteps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (savedInstanceState != null) {
			mHeight = savedInstanceState.getString(KEY_HEIGHT, mHeight);
			mWeight = savedInstanceState.getString(KEY_WEIGHT, mWeight);
			mSteps = savedInstanceState.getString(KEY_STEPS, mSteps);
		}
		View view = inflater.inflate(R.layout.healthy_setting_dialog, container, false);
		final EditText height = (EditText) view.findViewById(R.id.healthy_height);
		final EditText weight = (EditText) view.findViewById(R.id.healthy_weight);
		final EditText steps = (EditText) view.findViewById(R.id.healthy_steps);
		height.setText(mHeight);
		weight.setText(mWeight);
		steps.setText(mSteps);
		view.findViewById(R.id.healthy_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeight = height.getText().toString().trim();
				mWeight = weight.getText().toString().trim();
				mSteps = steps.getText().toString().trim();
				CallBack callBack = mCallBack;
				if (callBack == null && getActivity() instanceof CallBack) {
					callBack = (CallBack) getActivity();
				}
				if (callBack != null) {
					callBack.onSaveCallBack(mHeight, mWeight, mSteps);
				}
				dismiss();
			}
		});
		return view;
	}
}
