/*
 * A plain stand-in for the Baidu search SDK: the walking routes found.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	private List<WalkingRouteLine> routeLines;

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
