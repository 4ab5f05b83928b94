/*
 * Stand-in for the Google Maps SDK model (a renderer that no registry serves): a plain holder of what is set,
 * with the real API's getters where a test reads them.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mStrokeColor;
	private float mStrokeWidth;
	private int mFillColor;

	public PolygonOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public int getFillColor() {
		return mFillColor;
	}
}
