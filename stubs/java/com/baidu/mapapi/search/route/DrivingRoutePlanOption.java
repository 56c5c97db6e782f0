/*
 * A plain stand-in for the Baidu search SDK: the ends of a driving route.
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	public DrivingRoutePlanOption() {
	}

	public DrivingRoutePlanOption from(PlanNode start) {
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode end) {
		return this;
	}
}
