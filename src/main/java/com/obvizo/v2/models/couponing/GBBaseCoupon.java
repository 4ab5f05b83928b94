package com.obvizo.v2.models.couponing;

import org.json.JSONObject;

public class GBBaseCoupon {

	private String id;
	private boolean correctlyGenerated;

	/**
	 * A coupon is correctly generated when its JSON holds an id; subclasses check their own fields
	 */
	public GBBaseCoupon(JSONObject o) {
		// A null object, a missing id or a JSON null id leaves id null and the coupon not
		// correctly generated. A numeric id becomes its text.
		id = o != null && !o.isNull("id") ? o.optString("id") : null;
		correctlyGenerated = id != null;
	}

	public String getId() {
		return id;
	}

	public boolean isCorrectlyGenerated() {
		return correctlyGenerated;
	}

	public void setCorrectlyGenerated(boolean correctlyGenerated) {
		this.correctlyGenerated = correctlyGenerated;
	}
}
