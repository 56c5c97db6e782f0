/*
 * A plain stand-in for the Rong IM SDK: the base of every message content type, the SDK's own and
 * the app's.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
