/*
 * Converts coordinates between the GCJ-02 and BD-09 systems, treating longitude as x and latitude
 * as y. Each direction nudges the polar radius and angle with small sine and cosine terms and
 * applies fixed offsets. Both methods return a new LatLngInfo, and the reverse undoes the steps in
 * the opposite order, so a round trip is approximate.
 */
package com.norneren.client.util;

public class LatLngConvertUtil {

	/**
	 * Pi times 3000/180, used as the frequency of the small correction terms.
	 */
	private static double x_pi = (3.14159265358979324 * 3000.0 / 180.0);

	public static LatLngInfo Convert_GCJ02_To_BD09(LatLngInfo location) {
		LatLngInfo latlng = new LatLngInfo();
		double x = location.lng;
		double y = location.lat;
		double z = Math.sqrt(x*x + y*y) + 0.00002*Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003*Math.cos(x * x_pi);
		latlng.lat = z*Math.sin(theta) + 0.006;
		latlng.lng = z*Math.cos(theta) + 0.0065;
		return latlng;
	}

	public static LatLngInfo Convert_BD09_To_GCJ02(LatLngInfo location) {
		LatLngInfo latlng = new LatLngInfo();
		double x = location.lng - 0.0065;
		double y = location.lat - 0.006;
		double z = Math.sqrt(x*x + y*y) - 0.00002*Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003*Math.cos(x * x_pi);
		latlng.lng = z*Math.cos(theta);
		latlng.lat = z*Math.sin(theta);
		return latlng;
	}
}
