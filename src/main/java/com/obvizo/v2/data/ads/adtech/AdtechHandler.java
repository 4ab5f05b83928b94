/*
 * Loads ads through the Adtech SDK, a list banner and a full-screen splash interstitial, using the
 * placement values held by an AdtechItem, and reports each outcome to an AdsHandlerListener. Both
 * paths read five values from the item and report failure at once through the listener if any is
 * missing. Otherwise they build, configure and load the SDK view on the UI thread of the given
 * activity. The created views are kept in fields so that stop and refresh can reach the current
 * banner. setActivity supplies the activity that is finished when the splash is dismissed.
 */
package com.obvizo.v2.data.ads.adtech;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialView;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialViewCallback;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;

public class AdtechHandler extends AbstractAdHandler{

	private static final String TAG = AdtechHandler.class.getSimpleName();

	/**
	 * Source of the app name, domain and the list and splash placement values; it is read again on
	 * every load request.
	 */
	private AdtechItem mItem = null;
    /**
     * Current banner; each createAdtechBanner run replaces it, and stop and the banner callbacks
     * read it.
     */
    private AdtechBannerView mAdtechView = null;
    private AdtechInterstitialView mAdtechInterstitialView = null;
    /**
     * Used only to finish the splash screen on dismissal; it stays null until setActivity is
     * called, and dismissal then finishes nothing.
     */
    private Activity mActivity = null;
	private AdsHandlerListener mListener;

	public AdtechHandler(AdtechItem item, AdsHandlerListener listener) {
		mItem = item;
        mListener = listener;
	}

    /**
     * Stops the current banner, if there is one, before building a new one, so the old view stops
     * before the field points at its replacement.
     */
    @Override
    protected void refreshAdViewBanner(final Activity activity) {
        if ( mAdtechView != null )
            mAdtechView.stop();
        createAdtechBanner(activity);
    }

	/**
	 * Unlike refreshAdViewBanner, this does not stop an existing banner first.
	 */
	public void getBanner(final Activity activity) {
		createAdtechBanner(activity);
	}

    /**
     * Does nothing before any banner has been created.
     */
    public void stop() {
        if ( mAdtechView != null )
            mAdtechView.stop();
    }

    public void getSplash(final Activity activity) {
        final String appName = mItem.getAppName();
        final String alias = mItem.getSplashscreenPlacementName();
        final String domain = mItem.getDomain();
        final int networkId = mItem.getSplashscreenNetworkId();
        final int subnetworkId = mItem.getSplashscreenSubnetworkId();
        // Network ids use -1 for missing, as AdtechItem defaults them; for example, a campaign
        // without splashscreenNetworkId gives -1 here, and didFailGetSplash runs at once on the
        // calling thread without any view being built.
        if ( appName != null && alias != null && domain != null && networkId != -1 && subnetworkId != -1  ) {
            // The SDK view is an Android view bound to the activity, so it is created and loaded
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdtechInterstitialView = new AdtechInterstitialView(activity);
                    ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mAdtechInterstitialView.setLayoutParams(new AbsListView.LayoutParams(rootLayoutParams));
                    AdtechAdConfiguration configuration = getConfiguration(appName,alias,domain,networkId,subnetworkId);
                    mAdtechInterstitialView.setAdConfiguration(configuration);
                    mAdtechInterstitialView.setViewCallback(new AdtechInterstitialViewCallback() {
                        @Override
                        public void onAdSuccess() {
                            // Passes the loaded interstitial and this handler to the listener,
                            // which decides how to show it.
                            mListener.didGetSplash(mAdtechInterstitialView, false, true, AdtechHandler.this);
                        }
                        @Override
                        public void onAdDismiss() {
                            // Dismissal closes the activity passed to setActivity, so setActivity
                            // must be called before the splash can be dismissed.
                            if ( mActivity != null )
                                mActivity.finish();
                        }
                        @Override
                        public void onAdLeave() {
                        }
                        @Override
                        public void onAdFailure(ErrorCause cause) {
                            mListener.didFailGetSplash();
                        }
                    });
                    mAdtechInterstitialView.load();
                }
            });
        }
        else
            mListener.didFailGetSplash();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    // Private methods
	//----------------------------------------------------------------------------------------------------
    
    private void createAdtechBanner(final Activity activity) {
        final String appName = mItem.getAppName();
        final String alias = mItem.getListPlacementName();
        final String domain = mItem.getDomain();
        final int networkId = mItem.getListNetworkId();
        final int subnetworkId = mItem.getListSubnetworkId();
        if ( appName != null && alias != null && domain != null && networkId != -1 && subnetworkId != -1  ) {
            // Same checks and UI-thread step as getSplash, but with the list placement values.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdtechView = new AdtechBannerView(activity);
                    // Full width, with the height set by the ad content, wrapped as AbsListView
                    // params so the banner can sit as a list row.
                    ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdtechView.setLayoutParams(new AbsListView.LayoutParams(rootLayoutParams));
                    AdtechAdConfiguration configuration = getConfiguration(appName,alias,domain,networkId,subnetworkId);
                    mAdtechView.setAdConfiguration(configuration);
                    mAdtechView.setViewCallback(new AdtechBannerViewCallback() {
                        @Override
                        public void onAdSuspend() {
                            GBLog.d(TAG, "suspend");
                        }
                        @Override
                        public void onAdSuccess() {
                            GBLog.d(TAG, "success");
                            // Reads the field when the callback fires, so if another create call
                            // has replaced the banner in the meantime, the newer view is the one
                            // reported.
                            mListener.didGetBanner(mAdtechView);
                        }
                        @Override
                        public void onAdResume() {
                            GBLog.d(TAG, "resume");
                        }
                        @Override
                        public void onAdLeave() {
                            GBLog.d(TAG, "leave");
                        }
                        @Override
                        public void onAdFailure(ErrorCause cause) {
                            GBLog.d(TAG, "failure");
                            mListener.didFailGetBanner();
                        }
                    });
                    mAdtechView.load();
                }
            });
        }
        else
            mListener.didFailGetBanner();
    }

    /**
     * Builds a fresh SDK configuration on each call; the app name goes in through the constructor
     * and the placement values through setters.
     */
    private AdtechAdConfiguration getConfiguration(String appName, String alias, String domain, int networkId, int subnetworkId) {
        AdtechAdConfiguration adtechAdConfiguration = new AdtechAdConfiguration(appName);

        adtechAdConfiguration.setAlias(alias);
        adtechAdConfiguration.setDomain(domain);
        adtechAdConfiguration.setNetworkId(networkId);
        adtechAdConfiguration.setSubnetworkId(subnetworkId);

        return adtechAdConfiguration;
    }
}
