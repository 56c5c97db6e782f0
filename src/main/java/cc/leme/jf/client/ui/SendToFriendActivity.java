/*
 * Declares an empty screen that takes all its behaviour from LemiActivity.
 */
package cc.leme.jf.client.ui;

import com.norneren.client.ui.LemiActivity;

public class SendToFriendActivity extends LemiActivity {
}
