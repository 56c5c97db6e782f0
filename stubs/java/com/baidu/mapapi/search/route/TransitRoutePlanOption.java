/*
 * A plain stand-in for the Baidu search SDK: the ends of a transit route.
 */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	public TransitRoutePlanOption() {
	}

	public TransitRoutePlanOption from(PlanNode start) {
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		return this;
	}

	public TransitRoutePlanOption to(PlanNode end) {
		return this;
	}
}
