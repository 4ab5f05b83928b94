package com.obvizo.v2.data.ads;

import com.obvizo.v2.data.SettingsConstants;

/**
 * An ad campaign of the settings
 */
public abstract class AdItem {

	protected SettingsConstants.AdType mType;

	public SettingsConstants.AdType getType() {
		return mType;
	}
}
