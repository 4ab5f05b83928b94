/*
 * Stand-in for the Google Maps SDK model (a renderer that no registry serves): a plain holder of what is set,
 * with the real API's getters where a test reads them.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	/**
	 * This stub works without any Maps setup, unlike the real factory, which fails until
	 * MapsInitializer has run or a map exists.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image);
	}
}
