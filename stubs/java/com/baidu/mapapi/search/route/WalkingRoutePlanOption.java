/*
 * A plain stand-in for the Baidu search SDK: the ends of a walking route.
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
	public WalkingRoutePlanOption() {
	}

	public WalkingRoutePlanOption from(PlanNode start) {
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode end) {
		return this;
	}
}
