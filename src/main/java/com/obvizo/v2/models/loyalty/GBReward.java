package com.obvizo.v2.models.loyalty;

import org.json.JSONObject;

/**
 * A punch card's reward; the shop's QR code holds its validation URL
 */
public class GBReward extends GBBaseModel {

	private String qrcodeValidationUrl;

	public GBReward(JSONObject o) {
		super(o);
		qrcodeValidationUrl = o.optString("qrcodeValidationUrl", null);
	}

	public String getQrcodeValidationUrl() {
		return qrcodeValidationUrl;
	}
}
