/*
 * Defines an image button with a transparent background for the navbar. Its factory builds the
 * back button with the platform's media "previous" icon and a "back" content description.
 */
package com.obvizo.v2.core.common.views.navbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;

/**
 * A button of the navbar
 */
public class CommonNavbarButton extends ImageButton {

	public CommonNavbarButton(Context context) {
		super(context);
		// A transparent background leaves only the image visible over the navbar.
		setBackgroundColor(Color.TRANSPARENT);
	}

	public static CommonNavbarButton createBackButton(Context context, String sectionId) {
		CommonNavbarButton button = new CommonNavbarButton(context);
		button.setImageResource(android.R.drawable.ic_media_previous);
		button.setContentDescription("back");
		return button;
	}
}
