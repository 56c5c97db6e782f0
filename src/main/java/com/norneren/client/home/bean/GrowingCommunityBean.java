/*
 * Plain holder of five public string fields, with no behavior.
 */
package com.norneren.client.home.bean;

public class GrowingCommunityBean {
	
	public String id;
	public String nickname;
	/**头像**/
	public String photourl;
	/**手机号**/
	public String tomobile;
	/**tid**/
	public String totid;
	
}
