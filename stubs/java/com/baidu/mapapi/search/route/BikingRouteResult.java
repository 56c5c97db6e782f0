/*
 * A plain stand-in for the Baidu search SDK: the cycling routes found. The app asks for none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
