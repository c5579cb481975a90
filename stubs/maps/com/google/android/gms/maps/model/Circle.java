// Stand-in for the Google Maps Android API class Circle, which is not served here.
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addCircle; keeps its values so that a test can read them back.
 */
public final class Circle {
	private LatLng center;
	private final double radius;
	private final float strokeWidth;
	private final int strokeColor;
	private int fillColor;

	public Circle(CircleOptions options) {
		center = options.getCenter();
		radius = options.getRadius();
		strokeWidth = options.getStrokeWidth();
		strokeColor = options.getStrokeColor();
		fillColor = options.getFillColor();
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public double getRadius() {
		return radius;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}
}
