/*
 * Keeps the application context in a static field for code that has no Context, and on creation
 * loads settings.json from the assets into Settings. getAppContext, getAppName and everything
 * built on them work only after onCreate has stored the context.
 */
package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

public class GBApplication extends Application {

	private static final String TAG = GBApplication.class.getSimpleName();
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		try {
			// The asset is read to its end, decoded as UTF-8 and parsed as JSON. Any failure, such
			// as a missing file or bad JSON, is only logged; Settings.init is then never called
			// and startup continues.
			Settings.init(new JSONObject(new String(Utils.readFully(getAssets().open("settings.json")), "UTF-8")));
		} catch (Exception e) {
			GBLog.e(TAG, "settings.json not loaded", e);
		}
	}

	public static Context getAppContext() {
		return mContext;
	}

	public static String getAppName() {
		return mContext.getString(R.string.app_name);
	}

	/**
	 * The app's web and API address; the relative URLs of the settings are resolved against it
	 */
	public static String getAppBaseUrl() {
		return Settings.getBaseUrl();
	}
}
