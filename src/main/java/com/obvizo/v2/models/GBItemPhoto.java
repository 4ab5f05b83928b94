/*
 * A Parcelable pair of a photo id and its URL. It is written and read back in the same order: id,
 * then url.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GBItemPhoto implements Parcelable {

	private String id;
	private String url;

	public GBItemPhoto(String id, String url) {
		this.id = id;
		this.url = url;
	}

	protected GBItemPhoto(Parcel in) {
		id = in.readString();
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lets Android rebuild GBItemPhoto objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<GBItemPhoto> CREATOR = new Parcelable.Creator<GBItemPhoto>() {
		@Override
		public GBItemPhoto createFromParcel(Parcel in) {
			return new GBItemPhoto(in);
		}

		@Override
		public GBItemPhoto[] newArray(int size) {
			return new GBItemPhoto[size];
		}
	};
}
