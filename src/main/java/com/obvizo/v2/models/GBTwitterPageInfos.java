/*
 * The account shown at the top of a Twitter list, read once from JSON with no setters. Text fields
 * default to "", the counts to "0", and the two images to null. The counts therefore always reach
 * the banner cell as strings, so its counts line is formatted, while a null image skips that load.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The Twitter account shown at the top of a Twitter list
 */
public class GBTwitterPageInfos {

	private String largethumbnail;
	private String fullName;
	private String nbTweets;
	private String nbFollowers;
	private String nbFollowing;
	private String screenName;
	private String userId;
	private String bannerImage;
	private String bio;

	/**
	 * The JSON key is "largeThumbnail", but the field and getter use the spelling largethumbnail.
	 */
	public GBTwitterPageInfos(JSONObject o) {
		largethumbnail = o.optString("largeThumbnail", null);
		fullName = o.optString("fullName", "");
		nbTweets = o.optString("nbTweets", "0");
		nbFollowers = o.optString("nbFollowers", "0");
		nbFollowing = o.optString("nbFollowing", "0");
		screenName = o.optString("screenName", "");
		userId = o.optString("userId", "");
		bannerImage = o.optString("bannerImage", null);
		bio = o.optString("bio", "");
	}

	public String getLargethumbnail() {
		return largethumbnail;
	}

	public String getFullName() {
		return fullName;
	}

	public String getNbTweets() {
		return nbTweets;
	}

	public String getNbFollowers() {
		return nbFollowers;
	}

	public String getNbFollowing() {
		return nbFollowing;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getUserId() {
		return userId;
	}

	public String getBannerImage() {
		return bannerImage;
	}

	public String getBio() {
		return bio;
	}
}
