/*
 * A tweet row that always shows the profile picture and has no tweet icon. It passes a null icon
 * and showPhoto true to the classic row's initUI.
 */
package com.obvizo.v2.core.twitter.list.views;

import android.content.Context;
import android.graphics.Typeface;

import com.obvizo.v2.data.SettingsConstants;

/**
 * A tweet's row that always shows the author's profile picture, without the Twitter icon
 */
public class TwitterListPhotoCell extends TwitterListClassicCell {

	public TwitterListPhotoCell(Context context) {
		super(context);
	}

	/**
	 * Takes the classic parameters minus the icon and showPhoto. The classic initUI stays callable
	 * too, so callers should use this one to keep the photo on.
	 */
	public void initUI(Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			int cellBackgroundColor, int borderColor, SettingsConstants.SeparatorType dividerType, int dividerColor, boolean isRtl, float cornerRadius) {
		initUI(null, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, cellBackgroundColor, borderColor, dividerType,
				dividerColor, true, isRtl, cornerRadius);
	}
}
