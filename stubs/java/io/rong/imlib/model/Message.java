/*
 * A plain stand-in for the Rong IM SDK: a received message, its conversation and its content.
 */
package io.rong.imlib.model;

public class Message {
	private Conversation.ConversationType conversationType;
	private String targetId;
	private MessageContent content;

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.content = content;
		return message;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}
}
