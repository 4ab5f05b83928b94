/*
 * Stand-in for the ADTECH mobile ad SDK (an ad service): it serves no real ad. Only the members the app calls.
 */
package com.adtech.mobilesdk.publisher.configuration;

public class AdtechAdConfiguration {

	private final String mAppName;
	private String mAlias;
	private String mDomain;
	private int mNetworkId;
	private int mSubnetworkId;

	public AdtechAdConfiguration(String appName) {
		mAppName = appName;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public void setDomain(String domain) {
		mDomain = domain;
	}

	public void setNetworkId(int networkId) {
		mNetworkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		mSubnetworkId = subnetworkId;
	}
}
