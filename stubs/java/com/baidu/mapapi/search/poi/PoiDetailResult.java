/*
 * A plain stand-in for the Baidu search SDK: the details of one place.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private String name;
	private String address;
	private String telephone;
	private String tag;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getTag() {
		return tag;
	}
}
