/*
 * Displays the static sc_lemezone layout, with LemiActivity's shared back handling and nothing
 * else.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;

public class LemeZoneActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_lemezone);
		setBackEvent();

	}

}
