// Stand-in for the Google Maps Android API class UiSettings, which is not served here: nothing is drawn, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
