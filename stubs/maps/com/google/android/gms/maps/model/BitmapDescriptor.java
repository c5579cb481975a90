// Stand-in for the Google Maps Android API class BitmapDescriptor, which is not served here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
