// Stand-in for the Google Maps Android API class Marker, which is not served here.
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addMarker; keeps its title and position.
 */
public final class Marker {
	private final MarkerOptions options;
	private boolean removed = false;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	/** Takes the marker off its map: GoogleMap.getMarkers() no longer lists it. */
	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
