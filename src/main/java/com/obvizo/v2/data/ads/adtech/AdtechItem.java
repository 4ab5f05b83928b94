/*
 * Reads the Adtech placement settings for one campaign from a JSON node and exposes them to
 * AdtechHandler through getters. Values absent from the JSON keep their defaults: -1 for network
 * ids, 1 for subnetwork ids, and a fixed domain. Any exception while reading is logged rather than
 * thrown, leaving the fields as far as they had been set.
 */
package com.obvizo.v2.data.ads.adtech;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;

public class AdtechItem extends AdItem{
	
	private String TAG = AdtechItem.class.getSimpleName();
	
	private String mAppName;

	/**
	 * Default domain, replaced only when the campaign has a domainName key; a non-text value there
	 * yields null, and AdtechHandler then reports failure.
	 */
	private String mDomain = "a.adtech.de";
    // list

    private int mListNetworkId = -1;
    private int mListSubnetworkId = 1;
    private String mListPlacementName;

    // splashscreen

    private int mSplashscreenNetworkId = -1;
    private int mSplashscreenSubnetworkId = 1;
    private String mSplashscreenPlacementName;

	public AdtechItem(JsonNode campaign) {
		mType = SettingsConstants.AdType.ADTECH;
        // The suffix is part of the app name sent in every configuration.
        mAppName = GBApplication.getAppName() + " 1.0";

        try {
            // A missing key gives -1, and a numeric value is floored, so 12.7 becomes 12.
            mListNetworkId = (int)Math.floor(campaign.path("listNetworkId").asDouble(-1));
            mListPlacementName = campaign.path("listPlacementName").textValue();

            mSplashscreenNetworkId = (int)Math.floor(campaign.path("splashscreenNetworkId").asDouble(-1));
            mSplashscreenPlacementName = campaign.path("splashscreenPlacementName").textValue();

            JsonNode jsonValue;

            jsonValue = campaign.get("listSubnetworkId");

            // Subnetwork ids are read as text; a JSON number has no text value, so it leaves 1, as
            // an unparsable string does.
            if ( jsonValue != null )
                mListSubnetworkId = parseIntOrDefault(jsonValue.textValue(), 1);

            jsonValue = campaign.get("splashscreenSubnetworkId");
            if ( jsonValue != null )
                mSplashscreenSubnetworkId = parseIntOrDefault(jsonValue.textValue(), 1);

            jsonValue = campaign.get("domainName");
            if ( jsonValue != null )
                mDomain = jsonValue.textValue();
        }
        catch (Exception e) {
            GBLog.w(TAG,"Adtech impossible to get, campaign not retrieved");
        }
    }

    // Parses an integer, falling back to the default when missing or malformed
    private static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // For example, "42" gives 42, while "4.2" or a null value throws NumberFormatException
            // and falls through to defaultValue.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

	public String getAppName() {
		return mAppName;
	}

	public String getDomain() {
        return mDomain;
    }

    // List

    public int getListNetworkId() {
        return mListNetworkId;
    }


    public int getListSubnetworkId() {
        return mListSubnetworkId;
    }


    public String getListPlacementName() {
        return mListPlacementName;
    }

    // Splashscreen


    public int getSplashscreenNetworkId() {
        return mSplashscreenNetworkId;
    }

    public int getSplashscreenSubnetworkId() {
        return mSplashscreenSubnetworkId;
    }

    public String getSplashscreenPlacementName() {
        return mSplashscreenPlacementName;
    }
}
