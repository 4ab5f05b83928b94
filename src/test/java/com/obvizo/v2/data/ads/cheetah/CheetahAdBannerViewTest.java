/*
 * Checks the banner view that shows a pool's ad in a child WebView. show and refreshBanner load a
 * URL built from the pool id. The test then plays the WebViewClient's page events by hand to see
 * the visibility and listener calls. A page start hides the banner and a finish shows it, unless
 * an error came between; a tapped link opens in an outside activity. setUp gives each test a new
 * activity, banner and recording listener.
 */
package com.obvizo.v2.data.ads.cheetah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheetahAdBannerViewTest {

	private Activity activity;
	private CheetahAdBannerView banner;
	/**
	 * Holds the listener calls in order; the assertions compare the whole list as one string.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new CheetahAdBannerView(activity);
		banner.setCheetahAdBannerLitener(new CheetahAdBannerView.CheetahAdBannerLitener() {
			public void onAdLoadFailed() { calls.add("failed"); }

			public void onAdDisplayed() { calls.add("displayed"); }

			public void onAdClicked(String url) { calls.add("clicked " + url); }
		});
	}

	private WebView webView() {
		// The WebView is expected to be the banner's first and only child.
		return (WebView) banner.getChildAt(0);
	}

	@Test
	public void showLoadsThePoolsBannerAndDisplaysIt() {
		banner.setPoolId("pool7");
		banner.show();
		// Under Robolectric the shadow only records the loaded URL and no page events fire, so the
		// tests below call them on the client directly.
		String url = shadowOf(webView()).getLastLoadedUrl();
		assertEquals(CheetahUtils.buildUri(activity, "http://banner.mobpartner.mobi", "pool7"), url);
		assertTrue(url.contains("poolid=pool7"));

		WebViewClient client = shadowOf(webView()).getWebViewClient();
		client.onPageStarted(webView(), url, null);
		// While a page is loading the banner stays hidden.
		assertEquals(View.GONE, banner.getVisibility());
		client.onPageFinished(webView(), url);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.VISIBLE, webView().getVisibility());

		// Returning true means the WebView does not follow the link itself. The banner instead
		// starts an ACTION_VIEW intent for it and reports the click with the URL.
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://shop.example/offer"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/offer", opened.getDataString());
		assertEquals("[displayed, clicked http://shop.example/offer]", calls.toString());

		// A refresh re-reads the pool id, so a change made after show reaches the next load.
		banner.setPoolId("pool8");
		banner.refreshBanner();
		assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("poolid=pool8"));
	}

	@Test
	public void aLoadErrorHidesTheBannerUntilALoadSucceeds() {
		banner.setPoolId("pool7");
		banner.show();
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		client.onPageStarted(webView(), "u", null);
		// An error between start and finish keeps the banner hidden at finish, and it reports
		// failed instead of displayed.
		client.onReceivedError(webView(), -2, "offline", "http://banner.mobpartner.mobi");
		client.onPageFinished(webView(), "u");
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("[failed]", calls.toString());

		// The error does not stick: a later clean load shows the banner and reports displayed.
		banner.refreshBanner();
		client.onPageStarted(webView(), "u", null);
		client.onPageFinished(webView(), "u");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("[failed, displayed]", calls.toString());
	}

	@Test
	public void noPoolIdFails() {
		// With no pool id set, show and refreshBanner each report one failure.
		banner.show();
		banner.refreshBanner();
		assertEquals("[failed, failed]", calls.toString());
	}

	@Test
	public void inARelativeLayoutItSitsAtTheBottom() {
		RelativeLayout parent = new RelativeLayout(activity);
		activity.setContentView(parent);
		parent.addView(banner);
		// Once added to a RelativeLayout, the banner's params are expected to pin it to the
		// parent's bottom, at the height of the ads_cheetah_banner_height dimension.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(activity.getResources().getDimensionPixelSize(com.obvizo.raas.R.dimen.ads_cheetah_banner_height), params.height);
	}
}
