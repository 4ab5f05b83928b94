/*
 * Stand-in for the ADTECH mobile ad SDK (an ad service): it serves no real ad. Only the members the app calls.
 */
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.view.View;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechBannerView extends View {

	private AdtechAdConfiguration mConfiguration;
	private AdtechBannerViewCallback mCallback;

	public AdtechBannerView(Context context) {
		super(context);
	}

	public void setAdConfiguration(AdtechAdConfiguration configuration) {
		mConfiguration = configuration;
	}

	public void setViewCallback(AdtechBannerViewCallback callback) {
		mCallback = callback;
	}

	/**
	 * Answers success when a configuration was set, else failure
	 */
	public void load() {
		if (mConfiguration != null)
			mCallback.onAdSuccess();
		else
			mCallback.onAdFailure(ErrorCause.NO_CONFIGURATION);
	}

	public void stop() {
	}
}
