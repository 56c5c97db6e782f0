/*
 * A plain stand-in for the Baidu search SDK: a start or end of a route.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
	public static PlanNode withLocation(LatLng point) {
		return new PlanNode();
	}
}
