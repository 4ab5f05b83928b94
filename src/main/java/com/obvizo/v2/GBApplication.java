package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class GBApplication extends Application {

	private static final String TAG = GBApplication.class.getSimpleName();
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		try {
			InputStream in = getAssets().open("settings.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
			Settings.init(new JSONObject(out.toString("UTF-8")));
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
