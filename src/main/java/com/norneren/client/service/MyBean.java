package com.norneren.client.service;

import com.norneren.client.home.bean.LabelBean;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录用户的资料,由登录返回的数据生成
 */
public class MyBean {

	private String id;
	private String userName;
	/**
	 * 用户类型
	 */
	private String ctype;
	private String cphotourl;
	/**
	 * 个性签名
	 */
	private String persign;
	private String address;
	private String sex;
	private String birthday;
	private ArrayList<LabelBean> labelBeans;
	/**
	 * 首页快捷按钮的编号和名称
	 */
	private String shortcutkey;
	private String shortcutkeystr;
	private String token;
	/**
	 * "1":今天已签到
	 */
	private String sign;

	/**
	 * 标签以labelid和labelname两个逗号分隔的列表给出,按位置一一对应
	 */
	public MyBean(JSONObject o) {
		id = o.optString("id");
		userName = o.optString("username");
		ctype = o.optString("ctype");
		cphotourl = o.optString("cphotourl");
		persign = o.optString("persign");
		address = o.optString("address");
		sex = o.optString("sex");
		birthday = o.optString("birthday");
		shortcutkey = o.optString("shortcutkey");
		shortcutkeystr = o.optString("shortcutkeystr");
		token = o.optString("token");
		sign = o.optString("sign");

		labelBeans = new ArrayList<LabelBean>();
		String labelid = o.optString("labelid");
		if (labelid.length() > 0) {
			String[] ids = labelid.split(",");
			String[] names = o.optString("labelname").split(",");
			for (int i = 0; i < ids.length; i++) {
				LabelBean label = new LabelBean();
				label.id = ids[i];
				label.labelname = i < names.length ? names[i] : "";
				labelBeans.add(label);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getCphotourl() {
		return cphotourl;
	}

	public void setCphotourl(String cphotourl) {
		this.cphotourl = cphotourl;
	}

	public String getPersign() {
		return persign;
	}

	public void setPersign(String persign) {
		this.persign = persign;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public ArrayList<LabelBean> getLabelBeans() {
		return labelBeans;
	}

	public void setLabelBeans(ArrayList<LabelBean> labelBeans) {
		this.labelBeans = labelBeans;
	}

	public String getShortcutkey() {
		return shortcutkey;
	}

	public void setShortcutkey(String shortcutkey) {
		this.shortcutkey = shortcutkey;
	}

	public String getShortcutkeystr() {
		return shortcutkeystr;
	}

	public void setShortcutkeystr(String shortcutkeystr) {
		this.shortcutkeystr = shortcutkeystr;
	}

	public String getToken() {
		return token;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
