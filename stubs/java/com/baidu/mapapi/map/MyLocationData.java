/*
 * A plain stand-in for the Baidu map SDK: the point, heading and accuracy of the my-location layer.
 */
package com.baidu.mapapi.map;

public class MyLocationData {
	public final float accuracy;
	public final float direction;
	public final double latitude;
	public final double longitude;

	MyLocationData(float accuracy, float direction, double latitude, double longitude) {
		this.accuracy = accuracy;
		this.direction = direction;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {
		private float accuracy;
		private float direction;
		private double latitude;
		private double longitude;

		public Builder() {
		}

		public Builder accuracy(float metres) {
			accuracy = metres;
			return this;
		}

		public Builder direction(float degrees) {
			direction = degrees;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(accuracy, direction, latitude, longitude);
		}
	}
}
