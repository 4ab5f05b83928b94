/*
 * Checks the ad item that reads a campaign from a Jackson tree, and the handler that turns it into
 * banner and splash views. itemReadsItsCampaign parses ids given as strings, with defaults for
 * missing or unreadable ones. The other two tests drive the handler against a real activity and
 * read the callbacks it makes, in order, through the recording Listener. Each variant of FULL
 * renames or replaces one key in the JSON text, so one missing or bad field is tested at a time.
 */
package com.obvizo.v2.data.ads.adtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdtechTest {

	/**
	 * Ids are JSON strings; listNetworkId is "12.0" to show that a decimal form still reads as the
	 * int 12.
	 */
	static final String FULL = "{\"listNetworkId\":\"12.0\",\"listPlacementName\":\"list\",\"splashscreenNetworkId\":\"13\",\"splashscreenPlacementName\":\"splash\","
			+ "\"listSubnetworkId\":\"4\",\"splashscreenSubnetworkId\":\"5\",\"domainName\":\"ads.example\"}";

	static AdtechItem item(String json) throws Exception {
		return new AdtechItem(new ObjectMapper().readTree(json));
	}

	/** Records what the handler answers */
	static class Listener implements AdsHandlerListener {
		/**
		 * Holds the callback names in call order; the tests compare the whole list as one string.
		 */
		List<String> calls = new ArrayList<String>();
		/**
		 * Holds the last view handed over; each success replaces it.
		 */
		View view;

		public void didGetBanner(View banner) { calls.add("banner"); view = banner; }

		public void didFailGetBanner() { calls.add("noBanner"); }

		public void didGetSplash(View splash, boolean closeButtonVisible, boolean isInterstitial, AbstractAdHandler handler) { calls.add("splash"); view = splash; }

		public void didFailGetSplash() { calls.add("noSplash"); }
	}

	@Test
	public void itemReadsItsCampaign() throws Exception {
		AdtechItem full = item(FULL);
		assertEquals(SettingsConstants.AdType.ADTECH, full.getType());
		// The app name comes with a version suffix appended.
		assertEquals("RaaS 1.0", full.getAppName());
		assertEquals(12, full.getListNetworkId());
		assertEquals(13, full.getSplashscreenNetworkId());
		assertEquals(4, full.getListSubnetworkId());
		assertEquals(5, full.getSplashscreenSubnetworkId());
		assertEquals("ads.example", full.getDomain());

		// With both subnetwork ids and the domain absent, the subnetwork ids default to 1 and the
		// domain to a fixed host.
		AdtechItem defaults = item("{\"listNetworkId\":\"12\",\"listPlacementName\":\"list\",\"splashscreenNetworkId\":\"13\",\"splashscreenPlacementName\":\"splash\"}");
		assertEquals(1, defaults.getListSubnetworkId());
		assertEquals(1, defaults.getSplashscreenSubnetworkId());
		assertEquals("a.adtech.de", defaults.getDomain());

		// A subnetwork id that does not parse ("four") falls back to 1, the same default as when
		// the key is absent.
		assertEquals(1, item(FULL.replace("\"4\"", "\"four\"")).getListSubnetworkId());

		// Renaming the key drops only the splash network id: it reads -1, while the list id and
		// domain still read.
		AdtechItem noSplash = item(FULL.replace("splashscreenNetworkId", "y"));
		assertEquals(-1, noSplash.getSplashscreenNetworkId());
		assertEquals(4, noSplash.getListSubnetworkId());
		assertEquals("ads.example", noSplash.getDomain());

		// An empty object gives -1 for both network ids and null for the placement name.
		AdtechItem empty = item("{}");
		assertEquals(-1, empty.getListNetworkId());
		assertEquals(-1, empty.getSplashscreenNetworkId());
		assertNull(empty.getListPlacementName());
	}

	@Test
	public void bannersAndSplashReachTheListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Listener listener = new Listener();
		AdtechHandler handler = new AdtechHandler(item(FULL), listener);

		handler.getBanner(activity);
		assertTrue(listener.view instanceof AdtechBannerView);
		View first = listener.view;
		// A refresh is expected to hand over a new banner view, not the same instance.
		handler.refreshAdViewBanner(activity);
		assertTrue(listener.view instanceof AdtechBannerView);
		assertFalse(first == listener.view);

		// The activity is given before the splash is asked for. Dismissing the interstitial is
		// then expected to finish that activity.
		handler.setActivity(activity);
		handler.getSplash(activity);
		assertEquals("[banner, banner, splash]", listener.calls.toString());
		((AdtechInterstitialView) listener.view).dismiss();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingIdsFailWithoutTheSdk() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Listener listener = new Listener();
		// This leaves the banner without its placement name and the splash without its network id.
		// Both requests must end in the failure callbacks, and no view may reach the listener.
		AdtechHandler handler = new AdtechHandler(item(FULL.replace("listPlacementName", "x").replace("splashscreenNetworkId", "y")), listener);
		handler.getBanner(activity);
		handler.getSplash(activity);
		assertEquals("[noBanner, noSplash]", listener.calls.toString());
		assertNull(listener.view);
	}
}
