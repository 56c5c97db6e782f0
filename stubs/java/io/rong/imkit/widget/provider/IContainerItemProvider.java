/*
 * A plain stand-in for the Rong IM SDK's kit: the base of a message template, the way the kit
 * shows a message type.
 */
package io.rong.imkit.widget.provider;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
		// the text a conversation list shows for the message
		public abstract CharSequence getContentSummary(T data);
	}
}
