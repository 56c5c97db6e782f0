// A plain stand-in for ShareSDK's share sheet: the platform list's listener.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

	public interface OnShareButtonClickListener {
		/**
		 * Called with the chosen platforms before they share, so content can be set for each.
		 */
		void onClick(View view, List<Object> platforms);
	}
}
