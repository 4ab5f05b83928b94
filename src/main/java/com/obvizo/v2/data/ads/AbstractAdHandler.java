package com.obvizo.v2.data.ads;

import android.app.Activity;

/**
 * Gets the banners and splash screens of an ad network for an AdsHandlerListener
 */
public abstract class AbstractAdHandler {

	/**
	 * Replaces the current banner with a new one
	 */
	protected abstract void refreshAdViewBanner(Activity activity);
}
