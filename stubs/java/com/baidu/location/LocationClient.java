/*
 * A plain stand-in for the Baidu location SDK: there is no GPS or location server, so the fix
 * comes from Java system properties of the run:
 *   baidu.location.latitude, baidu.location.longitude   bd09ll coordinates (both needed)
 *   baidu.location.radius                                accuracy in metres (default 0)
 *   baidu.location.address, baidu.location.city,         address parts, reported only with
 *   baidu.location.citycode, baidu.location.street       setIsNeedAddress(true)
 * Without latitude and longitude the listeners receive null: no fix can be had.
 * start() reports on the main thread, then again every scan span (of 1000 ms or more) until stop().
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation readLocation() {
		String latitude = System.getProperty("baidu.location.latitude");
		String longitude = System.getProperty("baidu.location.longitude");
		if (latitude == null || longitude == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		location.radius = Float.parseFloat(System.getProperty("baidu.location.radius", "0"));
		if (option.isNeedAddress) {
			location.addrStr = System.getProperty("baidu.location.address");
			location.city = System.getProperty("baidu.location.city");
			location.cityCode = System.getProperty("baidu.location.citycode");
			location.street = System.getProperty("baidu.location.street");
		}
		return location;
	}
}
