// Stand-in for the Google Maps Android API class Marker, which is not served here.
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addMarker; keeps its title, position and icon.
 * Equality is identity, as for one marker of the real API.
 */
public final class Marker {
	private final LatLng position;
	private final String title;
	private BitmapDescriptor icon = null;
	private boolean removed = false;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** Takes the marker off its map: GoogleMap.getMarkers() no longer lists it. */
	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
