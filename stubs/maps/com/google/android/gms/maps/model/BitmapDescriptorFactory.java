// Stand-in for the Google Maps Android API class BitmapDescriptorFactory, which is not served here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
