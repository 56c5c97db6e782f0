/*
 * A plain stand-in for the Baidu search SDK: one driving route and its steps.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteLine {
	private List<DrivingStep> allStep;

	public List<DrivingStep> getAllStep() {
		return allStep;
	}

	public static class DrivingStep {
		private String instructions;
		private int distance;
		private int duration;

		public String getInstructions() {
			return instructions;
		}

		public int getDistance() {
			return distance;
		}

		public int getDuration() {
			return duration;
		}
	}
}
