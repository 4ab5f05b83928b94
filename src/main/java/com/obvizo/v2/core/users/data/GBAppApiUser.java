package com.obvizo.v2.core.users.data;

import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;

/**
 * The signed-in user, kept in the "user" preferences by the sign-in service (none here signs in)
 */
public class GBAppApiUser {

	public static final String PREFERENCES = "user";
	public static final String KEY_ID = "id";
	public static final String KEY_PROFILE_PICTURE_URL = "profilePictureUrl";

	private static GBAppApiUser mInstance;

	public static GBAppApiUser instance() {
		if (mInstance == null)
			mInstance = new GBAppApiUser();
		return mInstance;
	}

	SharedPreferences getPreferences() {
		return GBApplication.getAppContext().getSharedPreferences(PREFERENCES, 0);
	}

	public String getProfilePictureUrl() {
		return getPreferences().getString(KEY_PROFILE_PICTURE_URL, null);
	}
}
