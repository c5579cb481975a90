// Stand-in for the Google Maps Android API class GoogleMap, which is not served here.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what the app sets and adds, so that a test can read it back; draws nothing.
 */
public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private Circle circle = null;
	private OnInfoWindowClickListener onInfoWindowClickListener = null;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void animateCamera(CameraUpdate update) {
	}

	public Circle addCircle(CircleOptions options) {
		circle = new Circle(options);
		return circle;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** No own location is known here, so the listener is never called. */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	}

	// ---- for tests ----

	/** The markers added and not removed, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker marker : markers) {
			if (!marker.isRemoved()) {
				shown.add(marker);
			}
		}
		return Collections.unmodifiableList(shown);
	}

	/** The last circle added, or null. */
	public Circle getCircle() {
		return circle;
	}

	/** Taps the info window of a marker: calls the OnInfoWindowClickListener, if one is set. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
