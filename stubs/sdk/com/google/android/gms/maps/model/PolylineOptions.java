/*
 * Stand-in for the Google Maps SDK model (a renderer that no registry serves): a plain holder of what is set,
 * with the real API's getters where a test reads them.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor;
	private float mWidth;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}
}
