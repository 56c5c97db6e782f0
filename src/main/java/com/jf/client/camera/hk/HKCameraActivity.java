/*
 * A plain stand-in: the live view of these school cameras needs their vendor's network and play
 * SDK, which no registry serves. The screen shows which camera was chosen and that it cannot be
 * played here.
 */
package com.jf.client.camera.hk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;

/**
 * Live view of a school camera, opened from the camera list with its devname, devid, username,
 * password, address, type and port.
 */
public class HKCameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setText(getIntent().getStringExtra("devname"));
		layout.addView(title);
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText(getString(R.string.fail_connect2equipment) + "\n" + getIntent().getStringExtra("address") + ":"
				+ getIntent().getStringExtra("port"));
		layout.addView(message);
		setContentView(layout);
	}
}
