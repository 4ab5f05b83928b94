/*
 * A SoundCloud track: GBItem's common fields plus a stream URL and a large thumbnail, both null
 * when absent from the JSON. It travels through a Parcel with the base fields first, then
 * streamUrl and largeThumbnail.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GBSoundCloud extends GBItem {

	private String streamUrl;
	private String largeThumbnail;

	public GBSoundCloud(JSONObject o) {
		super(o);
		streamUrl = o.optString("streamUrl", null);
		largeThumbnail = o.optString("largeThumbnail", null);
	}

	/**
	 * super(in) calls the overridden getFromParcel, which sets this class's fields during the
	 * super constructor. That holds only while the fields have no initializers, since initializers
	 * run after super returns and would overwrite them.
	 */
	protected GBSoundCloud(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		streamUrl = in.readString();
		largeThumbnail = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(streamUrl);
		dest.writeString(largeThumbnail);
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getLargeThumbnail() {
		return largeThumbnail;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.SOUNDCLOUD;
	}

	public static final Parcelable.Creator<GBSoundCloud> CREATOR = new Parcelable.Creator<GBSoundCloud>() {
		@Override
		public GBSoundCloud createFromParcel(Parcel in) {
			return new GBSoundCloud(in);
		}

		@Override
		public GBSoundCloud[] newArray(int size) {
			return new GBSoundCloud[size];
		}
	};
}
