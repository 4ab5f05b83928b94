package com.obvizo.v2.models.loyalty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An object of the loyalty API
 */
public class GBBaseModel implements Serializable {

	private String id;

	public GBBaseModel(JSONObject o) {
		id = o.optString("id", null);
	}

	public String getId() {
		return id;
	}
}
