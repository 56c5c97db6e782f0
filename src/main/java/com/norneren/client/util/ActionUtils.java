/*
 * String action codes sent under the key ACTION in server requests; AsyncUpdate, for instance,
 * sends ACTION with the literal "1" for its version check.
 */
package com.norneren.client.util;

public class ActionUtils {
    public static final String ACTION = "action";
    public static final String ACTION_PRAISE = "3";
    public static final String ACTION_REPLY = "4";
    public static final String ACTION_REPLY_ADD = "5";
    public static final String ACTION_CLASS_STYLE_ALBUM__QUERY = "6";
    public static final String ACTION_CLASS_STYLE_ALBUM_ADD = "7";
    public static final String ACTION_CLASS_STYLE_ALBUM_QUERY = "8";
    public static final String ACTION_CLASS_STYLE_ALBUM_PRAISE = "31";
    public static final String ACTION_QUERY_SYSTEM_MESSAGE_LIST = "2";

}
