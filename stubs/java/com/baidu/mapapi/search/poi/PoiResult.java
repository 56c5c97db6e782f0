/*
 * A plain stand-in for the Baidu search SDK: the places found by a search.
 */
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {
	private List<PoiInfo> allPoi;
	private List<CityInfo> suggestCityList;

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCityList;
	}
}
