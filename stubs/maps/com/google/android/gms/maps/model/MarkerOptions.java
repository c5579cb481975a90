// Stand-in for the Google Maps Android API class MarkerOptions, which is not served here.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position = null;
	private String title = null;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
