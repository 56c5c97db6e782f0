package io.rong.app.message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/**
 * Sent to the user when someone accepts the user's friend request. The payload is the JSON
 * {"friendId": the user who accepted, "message": the text to show}.
 */
public class DeAgreedFriendRequestMessage extends MessageContent {

	private String friendId;
	private String message;

	public DeAgreedFriendRequestMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			friendId = json.optString("friendId");
			message = json.optString("message");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getFriendId() {
		return friendId;
	}

	public String getMessage() {
		return message;
	}
}
