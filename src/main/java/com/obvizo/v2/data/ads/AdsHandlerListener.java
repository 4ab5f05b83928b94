/*
 * Callbacks from an ad handler: a banner view or its failure, and a splash view or its failure. A
 * splash comes with its close-button and interstitial flags and the handler that produced it.
 */
package com.obvizo.v2.data.ads;

import android.view.View;

public interface AdsHandlerListener {

	void didGetBanner(View banner);

	void didFailGetBanner();

	void didGetSplash(View splash, boolean closeButtonVisible, boolean isInterstitial, AbstractAdHandler handler);

	void didFailGetSplash();
}
