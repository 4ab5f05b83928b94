/*
 * A latitude and longitude, read from JSON or given directly.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

public class GBLocation {

	private float latitude;
	private float longitude;

	public GBLocation(JSONObject o) {
		// A null object, or missing keys, leave the coordinates at 0.
		if (o != null) {
			latitude = (float) o.optDouble("latitude", 0);
			longitude = (float) o.optDouble("longitude", 0);
		}
	}

	public GBLocation(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
