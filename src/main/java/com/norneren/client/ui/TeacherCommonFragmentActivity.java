/*
 * Shows a TeacherCommonFragment built from the launching intent under a shared header, and takes
 * the header title from the intent's "type" extra. The back arrow and the back key both finish the
 * screen with result code 1 and a left-to-right transition. createFragment stores type and
 * onCreate reads it after super.onCreate, so the title depends on that call order.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.fragment.SingleFragmentActivity;
import com.norneren.client.fragment.TeacherCommonFragment;

public class TeacherCommonFragmentActivity extends SingleFragmentActivity
		implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private TeacherCommonFragment mTeacherFragment;
	private String type;

	protected Fragment createFragment() {
		type = getIntent().getStringExtra("type");
		mTeacherFragment = TeacherCommonFragment.newInstance(getIntent());
		return mTeacherFragment;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		// A null type and any value other than "1" or "2" share the fallback title.
		if (type == null)
			mTitle.setText("名校");
		else if (type.equals("1"))
			mTitle.setText("名师文章");
		else if (type.equals("2"))
			mTitle.setText("专家文章");
		else
			mTitle.setText("名校");
	}

	public void onClick(View v) {
		// Passes the launching intent back as the result data, with code 1.
		setResult(1, getIntent());
		finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case 4:
			setResult(1, getIntent());
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}

}
