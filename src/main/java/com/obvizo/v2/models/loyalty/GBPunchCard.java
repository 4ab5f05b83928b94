package com.obvizo.v2.models.loyalty;

import org.json.JSONObject;

/**
 * A loyalty card: its punches, and the reward it leads to
 */
public class GBPunchCard extends GBBaseModel {

	private int punches;
	private GBReward reward;

	public GBPunchCard(JSONObject o) {
		super(o);
		punches = o.optInt("punches");
		JSONObject r = o.optJSONObject("reward");
		reward = new GBReward(r != null ? r : new JSONObject());
	}

	public int getPunches() {
		return punches;
	}

	public GBReward getGBReward() {
		return reward;
	}
}
