/*
 * A plain stand-in for the Rong IM SDK: the conversation types, named as in the rong:// uris.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
	public enum ConversationType {
		PRIVATE, GROUP, DISCUSSION, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE, CUSTOMER_SERVICE;

		// the lower-case name, the path segment and query key of the rong:// uris
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}
}
