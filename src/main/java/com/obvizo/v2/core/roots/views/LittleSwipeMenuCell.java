/*
 * Narrow variant of SwipeMenuCell. initUI hands the shared setup to the parent, then colours and
 * hides the top divider and shows or hides the title according to showLabel. showDivider toggles
 * only the bottom divider.
 */
package com.obvizo.v2.core.roots.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.data.SettingsConstants;

/**
 * A row of the little swipe menu: a swipe menu row whose title may be hidden, with one divider below
 */
public class LittleSwipeMenuCell extends SwipeMenuCell {

	public LittleSwipeMenuCell(Context context) {
		super(context);
	}

	public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title, int titleOnColor, int titleOffColor, int titleFontSize,
			Typeface titleTypeface, Drawable backgroundOn, Drawable backgroundOff, int dividerColor, int topDividerColor,
			SettingsConstants.SeparatorType dividerType, int selectedBackgroundColor, boolean showLabel) {
		// The parent receives false as its last argument and no top divider colour. The top
		// divider is styled and hidden in the next lines, so only the bottom divider can be shown
		// later.
		initUI(context, iconOn, iconOff, title, titleOnColor, titleOffColor, titleFontSize, titleTypeface, backgroundOn, backgroundOff, dividerColor,
				dividerType, selectedBackgroundColor, false);
		mTopDivider.setBackgroundColor(topDividerColor);
		showTopDivider(false);
		mTitle.setVisibility(showLabel ? VISIBLE : GONE);
	}

	public void showDivider(boolean show) {
		showBottomDivider(show);
	}
}
