/*
 * A lazily created single instance. isLoggedIn is true only when the "user" preferences hold an
 * id.
 */
package com.obvizo.v2.core.users.data;

public class GBApiUserManager {

	private static GBApiUserManager mInstance;

	public static GBApiUserManager instance() {
		if (mInstance == null)
			mInstance = new GBApiUserManager();
		return mInstance;
	}

	public boolean isLoggedIn() {
		return GBAppApiUser.instance().getPreferences().getString(GBAppApiUser.KEY_ID, null) != null;
	}
}
