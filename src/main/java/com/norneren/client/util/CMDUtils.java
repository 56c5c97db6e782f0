/*
 * Server command codes sent under the key CMD; AsyncUpdate's version check sends the literal "28"
 * instead of one of these constants.
 */
package com.norneren.client.util;

public class CMDUtils {

    public static final String CMD = "cmd";
    /* 快速请假[cmd:119] */
    public static final String CMD_QUICK_PERMISSION = "119";
    /* 学校通知信息[cmd:120] */
    public static final String CMD_INFORMATION = "120";
    /* 其它系统消息[cmd:113] */
    public static final String CMD_SYSTEM_MESSAGE = "113";
    /* 点到[cmd:80] */
    public static final String CMD_SIGN = "80";

}
