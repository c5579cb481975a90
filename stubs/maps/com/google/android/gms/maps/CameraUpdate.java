// Stand-in for the Google Maps Android API class CameraUpdate, which is not served here.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
