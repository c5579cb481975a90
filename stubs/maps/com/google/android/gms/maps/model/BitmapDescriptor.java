// Stand-in for the Google Maps Android API class BitmapDescriptor, which is not served here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable id it was made from. */
	public int getResourceId() {
		return resourceId;
	}
}
