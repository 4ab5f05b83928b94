/*
 * Stand-in for the Google Maps SDK model (a renderer that no registry serves): a plain holder of what is set,
 * with the real API's getters where a test reads them.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: the default marker of a hue, or a bitmap
 */
public final class BitmapDescriptor {

	private final float mHue;
	private final Bitmap mBitmap;

	BitmapDescriptor(float hue, Bitmap bitmap) {
		mHue = hue;
		mBitmap = bitmap;
	}

	public float getHue() {
		return mHue;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
