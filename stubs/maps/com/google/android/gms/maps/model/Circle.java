// Stand-in for the Google Maps Android API class Circle, which is not served here.
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng center;

	public Circle(CircleOptions options) {
		center = options.getCenter();
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setFillColor(int color) {
	}
}
