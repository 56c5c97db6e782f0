/*
 * A plain stand-in for the Baidu search SDK: one walking route and its steps.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

public class WalkingRouteLine {
	private List<WalkingStep> allStep;

	public List<WalkingStep> getAllStep() {
		return allStep;
	}

	public static class WalkingStep {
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
