/*
 * A plain stand-in for the Baidu panorama SDK: a view that shows no street view, since the images
 * come from Baidu's servers.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
	}

	public void setShowTopoLink(boolean show) {
	}

	public void setPanoramaZoomLevel(int level) {
	}

	public void setPanoramaImageLevel(ImageDefinition level) {
	}

	public void setArrowTextureByUrl(String url) {
	}

	public void setPanorama(double latitude, double longitude) {
	}

	public void setPanorama(String panoramaId) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}

	public enum ImageDefinition {
		ImageDefinitionHigh
	}
}
