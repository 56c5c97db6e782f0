package com.norneren.client.util;

import com.baidu.mapapi.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 经纬度字符串与地图坐标的转换
 */
public class LatLngUtil {

	private static final String TAG = "LatLngUtil";

	/**
	 * 经纬度为空或不是数字时返回null
	 */
	public static LatLng getLatLng(String lat, String lng) {
		try {
			return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
		} catch (Exception e) {
			LogUtil.d(TAG, "bad location " + lat + "," + lng);
			return null;
		}
	}

	/**
	 * 在百度地图网页上标出该位置的地址,用于分享
	 */
	public static String getBaiduMapShareLocation(String lat, String lng, String title, String content) {
		try {
			return "http://api.map.baidu.com/marker?location=" + lat + "," + lng + "&title="
					+ URLEncoder.encode(title == null ? "" : title, "UTF-8") + "&content="
					+ URLEncoder.encode(content == null ? "" : content, "UTF-8") + "&output=html";
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(TAG, e);
			return null;
		}
	}
}
