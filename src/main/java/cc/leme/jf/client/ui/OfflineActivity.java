/*
 * A plain stand-in: offline map packages are data of the map SDK, which no registry serves and
 * whose replacement draws no map tiles. The screen tells that offline maps are not available.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;

/**
 * Offline map manager, opened from the settings when external storage is present.
 */
public class OfflineActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText(R.string.you_can_not_use_the_offline_map);
		setContentView(message);
	}
}
