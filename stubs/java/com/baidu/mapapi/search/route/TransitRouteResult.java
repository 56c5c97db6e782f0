/*
 * A plain stand-in for the Baidu search SDK: the transit routes found.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
	private List<TransitRouteLine> routeLines;

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
