/*
 * A plain stand-in for the Rong IM SDK's client. There is no IM server: connect takes the token to
 * name the user id it logs in (the app server issues the IM user id as the token), group calls
 * answer success, and no message ever arrives. The listeners the app sets are kept; a connection
 * change is told to the status listener.
 */
package io.rong.imlib;

import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;

public class RongIMClient {
	private static RongIMClient sInstance;
	private String currentUserId;
	private OnReceiveMessageListener receiveMessageListener;
	private ConnectionStatusListener connectionStatusListener;

	public static RongIMClient getInstance() {
		if (sInstance == null) {
			sInstance = new RongIMClient();
		}
		return sInstance;
	}

	// answers on the caller's thread
	public void connect(String token, ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onTokenIncorrect();
			return;
		}
		currentUserId = token;
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		}
		callback.onSuccess(currentUserId);
	}

	public void disconnect() {
		if (currentUserId == null) {
			return;
		}
		currentUserId = null;
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
		}
	}

	public void joinGroup(String groupId, String groupName, OperationCallback callback) {
		callback.onSuccess();
	}

	public void syncGroup(List<Group> groups, OperationCallback callback) {
		callback.onSuccess();
	}

	// no message arrives, so there is no conversation to remove
	public boolean removeConversation(Conversation.ConversationType type, String targetId) {
		return false;
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	// the stand-in reports no error codes
	public enum ErrorCode {
	}

	public interface OnReceiveMessageListener {
		void onReceived(Message message);
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}
	}
}
