package io.rong.app.activity;

import android.os.Bundle;

import com.norneren.client.R;

/**
 * Screen that only inflates the de_pub_search layout after BaseActivity's own setup.
 */
public class PublicServiceSearchActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.de_pub_search);
	}

}
