package io.rong.app.activity;

/**
 * Holds the action that tells the IM screens to reload user data. The IM screen of this app is
 * ConversationActivity, so the action is the one it reloads its conversation list on.
 */
public class DemoActivity extends BaseActivity {

	public static final String UPDATE_DEMO_DATA_ACTION = "com.norneren.client.update_conversation_data_action";
}
