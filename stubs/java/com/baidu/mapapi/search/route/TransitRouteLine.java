/*
 * A plain stand-in for the Baidu search SDK: one transit route and its steps.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.VehicleInfo;

public class TransitRouteLine {
	private List<TransitStep> allStep;
	private String title;

	public List<TransitStep> getAllStep() {
		return allStep;
	}

	public String getTitle() {
		return title;
	}

	public static class TransitStep {
		private String instructions;
		private int distance;
		private int duration;
		private TransitRouteStepType stepType;
		private VehicleInfo vehicleInfo;

		public String getInstructions() {
			return instructions;
		}

		public int getDistance() {
			return distance;
		}

		public int getDuration() {
			return duration;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}

		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}
	}
}
