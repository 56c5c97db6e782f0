package com.norneren.client.util;

/**
 * 全局的版本信息和地区版本开关
 */
public class LemiContext {

	/**
	 * 新版本的更新说明和下载地址,由版本检查的返回填写
	 */
	public static String updateContent;
	public static String newVersionURL;

	/**
	 * 湖北版本开关,打开时版本检查的ct发送HUBEI_FLAG
	 */
	public static boolean forHubei = false;
	public static final String HUBEI_FLAG = "hb";
}
