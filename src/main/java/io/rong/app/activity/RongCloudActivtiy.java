package io.rong.app.activity;

import android.os.Bundle;

/**
 * Adds no behaviour to BaseActivity; onCreate only calls the superclass.
 */
public class RongCloudActivtiy extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
