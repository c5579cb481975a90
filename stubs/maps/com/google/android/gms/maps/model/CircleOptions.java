// Stand-in for the Google Maps Android API class CircleOptions, which is not served here: keeps the centre; the looks are not drawn.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng center;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/**
	 * The radius is dropped here; the real CircleOptions keeps it.
	 */
	public CircleOptions radius(double radius) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public LatLng getCenter() {
		return center;
	}
}
