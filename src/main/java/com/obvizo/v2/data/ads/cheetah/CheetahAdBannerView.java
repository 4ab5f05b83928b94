/*
 * Shows a Cheetah ad banner: a fixed-height FrameLayout holding a WebView that loads an ad page
 * built from a pool id. The view stays hidden while a page loads and becomes visible only after a
 * page finishes without an error. The WebViewClient callbacks drive this through
 * updateAdViewStateVisibility, which also tells the optional listener about display and failure.
 * setPoolId must be called before show or refreshBanner, and show must run first because only it
 * installs the clients that track loading. Links followed inside the ad open in an external
 * activity rather than in the WebView.
 */
package com.obvizo.v2.data.ads.cheetah;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.utils.GBLog;

public class CheetahAdBannerView extends FrameLayout{

	private static final String TAG = CheetahAdBannerView.class.getSimpleName();
	
	private WebView mWebView;
	
	private CheetahAdBannerLitener mListener;
	
	private String mPoolId;
	
	/**
	 * Set once the layout has been adapted to a RelativeLayout parent, so later attachments keep
	 * the existing params.
	 */
	private boolean mAlreadyFitParent = false;
	/**
	 * Last recorded state; ON_ERROR holds until a new page load starts, so a page that errors and
	 * then finishes stays hidden.
	 */
	private AdVisibilityStateType currentAdVisibilityStateType = AdVisibilityStateType.ON_LOADING; 
	
	/**
	 * This object represent the current state of the banner view
	 *
	 */
	public static enum AdVisibilityStateType {
		ON_LOADING, ON_ERROR, ON_DISPLAYED;
	}
	
	public CheetahAdBannerView(Context context) {
		super(context);
		initAdBanner();
	}

	public CheetahAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAdBanner();
	}

	public CheetahAdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initAdBanner();
	}
	
	/**
	 * Initialize the banner view
	 */
	private void initAdBanner() {
		// Create itself
		ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.ads_cheetah_banner_height));
		// Full width, with a fixed height taken from the banner dimension resource.
		setLayoutParams(rootLayoutParams);
		
		// Create the webview containing ad
		mWebView = new WebView(getContext());
		
		LayoutParams wvLayoutParams =  new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.ads_cheetah_banner_height));
		mWebView.setLayoutParams(wvLayoutParams);
		
    	// Clears cached content, disk files included, so an earlier ad page is not served from
    	// cache.
    	mWebView.clearCache(true);

		// The ad page runs scripts and uses DOM storage, and the wide viewport with overview mode
		// scales the page to the banner width.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.setOnTouchListener(null);
		// Hidden until a page finishes loading; updateAdViewStateVisibility makes it visible.
		mWebView.setVisibility(View.GONE);

		addView(mWebView);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Re-adjust the layout to place this view at the bottom
		// if we are in a Relative Layout
		
		if ( !mAlreadyFitParent ) {
			View parentView = (View)getParent();
			
			// In a RelativeLayout the banner is pinned to the bottom; with any other parent the
			// flag stays false, and the check repeats on the next attach.
			if ( parentView != null && parentView instanceof RelativeLayout ) {
				RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.ads_cheetah_banner_height));
				rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(rootLayoutParams);
				
				mAlreadyFitParent = true;
			}
		}
	}
	
	/**
	 * Show this banner
	 */
	public void show() {

        if ( mWebView == null )
            initAdBanner();

		String loadURL = generateLoadUrl();
        
		// With no usable URL, the listener gets onAdLoadFailed and nothing is loaded.
		if ( loadURL == null ) {
			if ( mListener != null )
   				mListener.onAdLoadFailed();
            GBLog.e(TAG, "Impossible to generate a valid loadURL to Cheetah Banner");
		} else {
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {                 
	                // Each navigation started from the page opens an ACTION_VIEW intent with its
	                // URL and returns true, so the WebView itself stays on the ad page.
	                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                
	                if ( mListener != null )
	                	mListener.onAdClicked(url);
	                
	                return true;
	            }
	            
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            	super.onPageStarted(view, url, favicon);
	            	
	            	updateAdViewStateVisibility(AdVisibilityStateType.ON_LOADING);
	            }
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
	            	
	            	// Only a load still marked ON_LOADING is shown; after an error the state is
	            	// ON_ERROR, and the banner stays hidden.
	            	if (currentAdVisibilityStateType == AdVisibilityStateType.ON_LOADING) {
	            		updateAdViewStateVisibility(AdVisibilityStateType.ON_DISPLAYED);
	            	}	            	
	            }
	            
	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            	super.onReceivedError(view, errorCode, description, failingUrl);

	            	updateAdViewStateVisibility(AdVisibilityStateType.ON_ERROR);
	            }
	            
	            @Override
	            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	            	// The default handling cancels the request with the certificate error, and
	            	// then the banner is marked failed.
	            	super.onReceivedSslError(view, handler, error);
	            	
	            	updateAdViewStateVisibility(AdVisibilityStateType.ON_ERROR);
	            }
	            
	            // This overload also fires for failing subresources such as images, so any one of
	            // them marks the banner failed.
	            @Override
	            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	            	super.onReceivedError(view, request, error);
	            	
	            	updateAdViewStateVisibility(AdVisibilityStateType.ON_ERROR);
	            }
	        });
            
			mWebView.loadUrl(loadURL);
		}                 
    }
	
	/**
	 * Update the visibility of this view
	 * @param adVisibilityStateType
	 */
	private void updateAdViewStateVisibility(AdVisibilityStateType adVisibilityStateType) {
		
		switch (adVisibilityStateType) {
			case ON_LOADING:
				setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				break;
			case ON_ERROR:
				// The listener hears onAdLoadFailed on every ON_ERROR call, even when the state is
				// already ON_ERROR.
				if ( mListener != null )
	   				mListener.onAdLoadFailed();
				
				setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				break;
			case ON_DISPLAYED:
				setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				
				if ( mListener != null )
	   				mListener.onAdDisplayed();
				break;

			default:
				break;
		}
		
		// For example, with the state at ON_ERROR, a request for ON_DISPLAYED leaves it at
		// ON_ERROR; a later ON_LOADING from onPageStarted resets it.
		if ( currentAdVisibilityStateType != AdVisibilityStateType.ON_ERROR || adVisibilityStateType == AdVisibilityStateType.ON_LOADING ) {
			currentAdVisibilityStateType = adVisibilityStateType;
		}
	}
	
	/**
	 * Refresh the banner with a new ad
	 */
	public void refreshBanner() {

        // Relies on the clients installed by show; if called before show, the page loads but the
        // WebView is never made visible.
        if ( mWebView == null )
            initAdBanner();

        String loadURL = generateLoadUrl();

		if ( loadURL == null ) {
			if ( mListener != null )
   				mListener.onAdLoadFailed();
            GBLog.e(TAG, "Impossible to generate a valid loadURL to Cheetah Banner");
		} else {
			mWebView.loadUrl(loadURL);
		}       
    }
	
	/**
	 * Returns null when no pool id is set; otherwise returns whatever CheetahUtils.buildUri makes
	 * from the context, base URL and pool id.
	 */
	private String generateLoadUrl() {
		String urlLoad = null;
		
		if ( mPoolId != null )
			urlLoad = CheetahUtils.buildUri(getContext(), "http://banner.mobpartner.mobi", mPoolId);
        else
            GBLog.e(TAG, "The PoolId on Cheetah Banner is invalid");
		
		return urlLoad;
	}

    /**
     * Stop all activity on the ad
     */
    public void stopAdBanner() {
        // Stops a load in progress without changing visibility or the recorded state.
        if ( mWebView != null )
            mWebView.stopLoading();
    }
	
	/**
	 * Custom listener for Cheetah Banner
	 *
	 */
	public interface CheetahAdBannerLitener {
		public void onAdLoadFailed();
		public void onAdDisplayed();
		public void onAdClicked(String urlClicked);
	}
	
	public void setCheetahAdBannerLitener(CheetahAdBannerLitener listener) {
		mListener = listener;
	}
	
	public String getPoolId() {
		return mPoolId;
	} 
	
	/**
	 * Takes effect on the next show or refreshBanner call.
	 */
	public void setPoolId(String poolId) {
		mPoolId = poolId;
	}
}
