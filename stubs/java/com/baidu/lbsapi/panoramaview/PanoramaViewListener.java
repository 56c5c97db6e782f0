/*
 * A plain stand-in for the Baidu panorama SDK: receives the loading of a street view.
 */
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
	void onLoadPanoramaBegin();

	void onLoadPanoramaEnd(String result);

	void onLoadPanoramaError(String error);
}
