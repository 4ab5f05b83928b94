/*
 * Stand-in for the Google Maps SDK model (a renderer that no registry serves): a plain holder of what is set,
 * with the real API's getters where a test reads them.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
