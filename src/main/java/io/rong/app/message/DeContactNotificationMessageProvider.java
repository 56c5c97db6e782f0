package io.rong.app.message;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a DeAgreedFriendRequestMessage by its text.
 */
public class DeContactNotificationMessageProvider extends
		IContainerItemProvider.MessageProvider<DeAgreedFriendRequestMessage> {

	@Override
	public CharSequence getContentSummary(DeAgreedFriendRequestMessage data) {
		return data.getMessage();
	}
}
