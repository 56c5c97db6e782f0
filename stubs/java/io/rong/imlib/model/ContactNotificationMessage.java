/*
 * A plain stand-in for the Rong IM SDK: the contact notification that carries a friend request.
 * Its extra is the JSON text the requester's app sent with the request.
 */
package io.rong.imlib.model;

public class ContactNotificationMessage extends MessageContent {
	private final String extra;

	public ContactNotificationMessage(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}
}
