/*
 * Stand-in for the ADTECH mobile ad SDK (an ad service): it serves no real ad. Only the members the app calls.
 */
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public interface AdtechInterstitialViewCallback {
	void onAdSuccess();

	void onAdDismiss();

	void onAdLeave();

	void onAdFailure(ErrorCause cause);
}
