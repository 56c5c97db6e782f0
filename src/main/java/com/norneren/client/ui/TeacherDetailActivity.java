/*
 * Hosts a TeacherDetailFragement built from the launching intent under a shared header, and takes
 * the title from the "type" extra. The back arrow and the back key both finish with result code 1
 * and a left-to-right exit animation. createFragment fills type and onCreate reads it after
 * super.onCreate, so the title relies on that ordering.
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
import com.norneren.client.fragment.TeacherDetailFragement;

public class TeacherDetailActivity extends SingleFragmentActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private TeacherDetailFragement mContentFragment;
	private String type;

	protected Fragment createFragment() {
		type = getIntent().getStringExtra("type");
		mContentFragment = TeacherDetailFragement.newInstance(getIntent());
		return mContentFragment;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		// Only null and "1" are told apart; every other value, "2" included, gets the third title.
		if (type == null)
			mTitle.setText("名师名家名校");
		else if (type.equals("1"))
			mTitle.setText("名师");
		else
			mTitle.setText("专家");
	}

	public void onClick(View v) {
		setResult(1, getIntent());
		finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// Key code 4 is the back key; returning true marks it handled instead of passing it to the
		// superclass.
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
