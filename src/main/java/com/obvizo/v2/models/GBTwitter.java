/*
 * A tweet: GBItem's author and date plus the screen name, text and profile picture URL. The screen
 * name and text default to "" and the picture to null, so the row's refresh skips loading when
 * there is none. Like the other items, it writes the base fields to a Parcel first and then its
 * own, and reads them back in the same order.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A tweet: its author (GBItem's author), screen name, text, date and profile picture
 */
public class GBTwitter extends GBItem {

	private String screenName;
	private String text;
	private String profilePicture;

	public GBTwitter(JSONObject o) {
		super(o);
		screenName = o.optString("screenName", "");
		text = o.optString("text", "");
		profilePicture = o.optString("profilePicture", null);
	}

	/**
	 * The fields are filled by the overridden getFromParcel during super(in). They carry no
	 * initializers, which would overwrite those values.
	 */
	protected GBTwitter(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		screenName = in.readString();
		text = in.readString();
		profilePicture = in.readString();
	}

	/**
	 * Must stay in step with getFromParcel: screenName, text, profilePicture.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(screenName);
		dest.writeString(text);
		dest.writeString(profilePicture);
	}

	public String getScreenName() {
		return screenName;
	}

	public String getText() {
		return text;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.TWITTER;
	}

	public static final Parcelable.Creator<GBTwitter> CREATOR = new Parcelable.Creator<GBTwitter>() {
		@Override
		public GBTwitter createFromParcel(Parcel in) {
			return new GBTwitter(in);
		}

		@Override
		public GBTwitter[] newArray(int size) {
			return new GBTwitter[size];
		}
	};
}
